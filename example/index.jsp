<%@ page contentType="text/html; charset=utf-8" import="com.solrovex.sso.client.bean.User"%>
<% User user = (User) session.getAttribute("loginUser"); %>
<html>
<head>
<title>单点登录示例</title>
<script src="sso/login.js"></script>
</head>
<body>
<% if (user != null) { %>
	<p>当前用户: <%= user.getLoginName() %></p>
	<a href="#" onclick="ssoClient.exit(function() { location.reload(); }); return false;">退出</a>
<% } else { %>
	<p>未登录</p>
	<form onsubmit="ssoClient.login(this.loginName.value, this.loginPwd.value, this.chekCode.value, this.autoLogin.checked,
			function(rs) { if (rs.status == 'success') location.reload(); else document.getElementById('msg').innerHTML = rs.code + ' ' + rs.msg; });
			return false;">
		用户名 <input name="loginName"> 密码 <input name="loginPwd" type="password">
		验证码 <input name="chekCode"> <label><input name="autoLogin" type="checkbox">两周内自动登录</label>
		<button type="submit">登录</button>
		<span id="msg"></span>
	</form>
<% } %>
</body>
</html>

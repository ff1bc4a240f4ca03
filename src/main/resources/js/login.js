// 单点登录页面脚本,由JSService输出,其中的路径已换为应用的上下文路径
var ssoClient = {
	post : function(url, data, callback) {
		var xhr = new XMLHttpRequest();
		xhr.open("POST", url, true);
		xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
		xhr.onreadystatechange = function() {
			if (xhr.readyState == 4) {
				callback(JSON.parse(xhr.responseText));
			}
		};
		xhr.send(data);
	},
	// 加载其他系统的地址(写入或删除各系统的cookie)
	loadUrls : function(urls) {
		for (var i = 0; urls && i < urls.length; i++) {
			var script = document.createElement("script");
			script.src = urls[i];
			document.body.appendChild(script);
		}
	},
	login : function(loginName, loginPwd, chekCode, autoLogin, callback) {
		var data = "loginName=" + encodeURIComponent(loginName) + "&loginPwd="
				+ encodeURIComponent(loginPwd) + "&chekCode="
				+ encodeURIComponent(chekCode) + "&autoLogin=" + (autoLogin ? "1" : "0");
		ssoClient.post("#path/sso/login", data, function(rs) {
			if (rs.status == "success") {
				ssoClient.loadUrls(rs.loginFrame);
			}
			callback(rs);
		});
	},
	exit : function(callback) {
		ssoClient.post("#path/sso/exit", "", function(rs) {
			ssoClient.loadUrls(rs.exitUrls);
			callback(rs);
		});
	}
};

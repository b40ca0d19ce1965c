// Stand-in for the EaseMob chat SDK: login succeeds for any non-empty user name and password.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The callback runs at once on the calling thread, whereas the EaseMob SDK's login is
	 * asynchronous and checks the credentials with its server.
	 */
	public void login(String user, String pwd, EMCallBack callback) {
		if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) {
			callback.onError(202, "invalid user name or password");
		} else {
			callback.onSuccess();
		}
	}
}

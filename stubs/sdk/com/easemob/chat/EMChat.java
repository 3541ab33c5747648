// Stand-in for the Easemob chat SDK's entry point. Like the SDK, it signs the last chat user in again when the app starts.
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

public class EMChat {
	private static final EMChat instance = new EMChat();
	SharedPreferences prefs;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		prefs = context.getSharedPreferences("easemob", Context.MODE_PRIVATE);
		EMChatManager.getInstance().currentUser = prefs.getString("user", null);
	}
}

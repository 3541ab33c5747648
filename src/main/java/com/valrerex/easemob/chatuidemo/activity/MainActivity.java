/*
 * Chat home screen that lists conversations, contacts and friend requests together; tapping a row
 * opens ChatActivity for that row's user. On each resume it fetches contacts and invitations from
 * EMContactManager, replaces the local copies through UserDao and InviteMessgeDao, and gives the
 * stored contacts to JY_11dwApplication. Then it builds one row per conversation showing the last
 * message, one per contact with no conversation, and one per invitation.
 */
package com.valrerex.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.valrerex.JY_11dwApplication;
import com.valrerex.R;
import com.valrerex.Utility.YLog;
import com.valrerex.easemob.chatuidemo.db.InviteMessgeDao;
import com.valrerex.easemob.chatuidemo.db.UserDao;
import com.valrerex.easemob.chatuidemo.domain.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天首页: 当前用户的会话、好友和好友申请, 点一行与此人聊天
 */
public class MainActivity extends BaseActivity {
	private ListView lvChat;
	/**
	 * Kept index-aligned with rows through addRow, so a clicked position gives the matching user.
	 */
	private List<String> usernames = new ArrayList<String>();//每行对应的用户
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		lvChat = (ListView) findViewById(R.id.lvChat);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		lvChat.setAdapter(adapter);
		lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(MainActivity.this, ChatActivity.class).putExtra("userId", usernames.get(position)));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		JY_11dwApplication app = JY_11dwApplication.getInstance();
		InviteMessgeDao inviteDao = new InviteMessgeDao(this);
		try {
			// 从聊天服务取好友和好友申请, 存入本地
			List<User> users = new ArrayList<User>();
			for (String name : EMContactManager.getInstance().getContactUserNames())
				users.add(new User(name));
			UserDao dao = new UserDao(this);
			dao.saveContactList(users);
			// Reads back from the database rather than using users directly, so the app holds
			// exactly what was stored.
			app.setContactList(dao.getContactList());
			inviteDao.saveMessages(EMContactManager.getInstance().getInvitations());
		} catch (EaseMobException e) {
			YLog.e("chat", "load contacts: " + e.getMessage());//未登录聊天时显示本地保存的
		}
		usernames.clear();
		rows.clear();
		for (Map.Entry<String, List<EMMessage>> e : EMChatManager.getInstance().getAllConversations().entrySet()) {
			List<EMMessage> messages = e.getValue();
			// Expects each conversation to hold at least one message, and shows the last one.
			addRow(e.getKey(), e.getKey() + ": " + messages.get(messages.size() - 1).getText());
		}
		// Skips contacts that already have a conversation row; invitations below are added without
		// this check, so one user can have two rows.
		for (String name : app.getContactList().keySet())
			if (!usernames.contains(name))
				addRow(name, name);
		// Reads the local table, so invitations saved earlier still appear when the fetch above
		// fails.
		for (Map.Entry<String, String> e : inviteDao.getMessagesList().entrySet())
			addRow(e.getKey(), e.getKey() + " 请求加为好友: " + e.getValue());
		adapter.notifyDataSetChanged();
	}

	private void addRow(String username, String text) {
		usernames.add(username);
		rows.add(text);
	}
}

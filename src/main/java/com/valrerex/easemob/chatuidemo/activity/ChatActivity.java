/*
 * Chat screen for the user named by the "userId" extra. It lists that conversation as "from: text"
 * rows and sends typed text through EMChatManager. The rows are rebuilt from EMChatManager on
 * every resume and after each successful send, so the screen keeps no messages of its own between
 * reloads.
 */
package com.valrerex.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.valrerex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个用户聊天, extra "userId" 为对方用户名
 */
public class ChatActivity extends BaseActivity {
	private String userId;
	private EditText etMessage;
	/**
	 * Backs the adapter; load clears and refills this same list so the adapter keeps its
	 * reference.
	 */
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		userId = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.tvChatTitle)).setText(userId);
		etMessage = (EditText) findViewById(R.id.etMessage);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		((ListView) findViewById(R.id.lvMessages)).setAdapter(adapter);
		((Button) findViewById(R.id.btnSend)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etMessage.getText().toString();
				// Empty input is ignored without any message; text made only of spaces is still
				// sent.
				if (text.length() == 0)
					return;
				try {
					EMChatManager.getInstance().sendTextMessage(userId, text);
					// Cleared only after a successful send, so after a failure the text stays for
					// another try.
					etMessage.setText("");
					load();
				} catch (EaseMobException e) {
					Toast.makeText(ChatActivity.this, "发送失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		rows.clear();
		// Rows follow the order in which the conversation returns its messages.
		for (EMMessage message : EMChatManager.getInstance().getConversation(userId))
			rows.add(message.getFrom() + ": " + message.getText());
		adapter.notifyDataSetChanged();
	}
}

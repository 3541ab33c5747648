// Stand-in for the Easemob chat SDK's chat manager: an in-process chat service. Accounts are implicit (any name signs in,
// the password is not checked); the conversations of every user live in this one in-memory store, so users of one
// process can talk to each other.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	// user -> (other user -> messages)
	private final Map<String, Map<String, List<EMMessage>>> conversations = new HashMap<String, Map<String, List<EMMessage>>>();
	String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(String user, String password, EMCallBack callback) {
		if (user == null || user.length() == 0) {
			callback.onError(1, "user name is empty");
			return;
		}
		setUser(user);
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		setUser(null);
		callback.onSuccess();
	}

	private synchronized void setUser(String user) {
		currentUser = user;
		if (EMChat.getInstance().prefs != null)
			EMChat.getInstance().prefs.edit().putString("user", user).commit();
	}

	synchronized String requireUser() throws EaseMobException {
		if (currentUser == null)
			throw new EaseMobException("not logged in");
		return currentUser;
	}

	public void acceptInvitation(String from) throws EaseMobException {
		EMContactManager.getInstance().accept(requireUser(), from);
	}

	public void refuseInvitation(String from) throws EaseMobException {
		EMContactManager.getInstance().refuse(requireUser(), from);
	}

	public synchronized void sendTextMessage(String to, String text) throws EaseMobException {
		String from = requireUser();
		EMMessage message = new EMMessage(from, text);
		messages(from, to).add(message);
		if (!to.equals(from))
			messages(to, from).add(message);
	}

	private List<EMMessage> messages(String user, String other) {
		Map<String, List<EMMessage>> byUser = conversations.get(user);
		if (byUser == null) {
			byUser = new LinkedHashMap<String, List<EMMessage>>();
			conversations.put(user, byUser);
		}
		List<EMMessage> list = byUser.get(other);
		if (list == null) {
			list = new ArrayList<EMMessage>();
			byUser.put(other, list);
		}
		return list;
	}

	// the signed-in user's messages with username, oldest first
	public synchronized List<EMMessage> getConversation(String username) {
		Map<String, List<EMMessage>> byUser = conversations.get(currentUser);
		List<EMMessage> list = byUser == null ? null : byUser.get(username);
		return list == null ? new ArrayList<EMMessage>() : new ArrayList<EMMessage>(list);
	}

	// the signed-in user's conversations, by the other user's name
	public synchronized Map<String, List<EMMessage>> getAllConversations() {
		Map<String, List<EMMessage>> all = new LinkedHashMap<String, List<EMMessage>>();
		Map<String, List<EMMessage>> byUser = conversations.get(currentUser);
		if (byUser != null)
			for (Map.Entry<String, List<EMMessage>> e : byUser.entrySet())
				all.put(e.getKey(), new ArrayList<EMMessage>(e.getValue()));
		return all;
	}
}

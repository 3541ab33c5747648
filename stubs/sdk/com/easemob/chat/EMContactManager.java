// Stand-in for the Easemob chat SDK's contact manager: contacts and pending invitations of the in-process chat service,
// kept in one in-memory store for every user of the process.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	// invited user -> (inviting user -> reason)
	private final Map<String, Map<String, String>> invitations = new HashMap<String, Map<String, String>>();

	public static EMContactManager getInstance() {
		return instance;
	}

	/**
	 * The invitation is only stored for toUser to read later; no contact listener is told, as
	 * Easemob does when an invitation arrives.
	 */
	public synchronized void addContact(String toUser, String reason) throws EaseMobException {
		String user = EMChatManager.getInstance().requireUser();
		Map<String, String> to = invitations.get(toUser);
		if (to == null) {
			to = new LinkedHashMap<String, String>();
			invitations.put(toUser, to);
		}
		to.put(user, reason);
	}

	public synchronized void deleteContact(String username) throws EaseMobException {
		String user = EMChatManager.getInstance().requireUser();
		contactsOf(user).remove(username);
		contactsOf(username).remove(user);
	}

	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(contactsOf(EMChatManager.getInstance().requireUser()));
	}

	// pending invitations to the signed-in user: inviting user -> reason
	public synchronized Map<String, String> getInvitations() throws EaseMobException {
		Map<String, String> to = invitations.get(EMChatManager.getInstance().requireUser());
		return to == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(to);
	}

	synchronized void accept(String user, String from) {
		refuse(user, from);
		contactsOf(user).add(from);
		contactsOf(from).add(user);
	}

	synchronized void refuse(String user, String from) {
		Map<String, String> to = invitations.get(user);
		if (to != null)
			to.remove(from);
	}

	private Set<String> contactsOf(String user) {
		Set<String> set = contacts.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			contacts.put(user, set);
		}
		return set;
	}
}

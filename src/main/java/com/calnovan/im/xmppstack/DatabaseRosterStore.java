package com.calnovan.im.xmppstack;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnovan.im.IMUtils;
import com.calnovan.im.database.IMDatabaseUtils;
import com.calnovan.im.xmppstack.packet.RosterPacket;

import java.util.Collection;
import java.util.HashSet;

/**
 * 联系人存储: the roster kept in the IM database. A friend (both sides subscribed, or one) is a
 * contact; a request of mine still waiting (ask="subscribe") is an "out" buddy request. Its version
 * is kept in the "RosterVersion" preferences under "value".
 */
public class DatabaseRosterStore implements RosterStore {

	private Context mContext;

	public DatabaseRosterStore(Context context) {
		mContext = context;
	}

	@Override
	public Collection<RosterPacket.Item> getEntries() {
		return IMDatabaseUtils.getInstance().getContactsForRoster();
	}

	@Override
	public RosterPacket.Item getEntry(String bareJid) {
		IMDatabaseUtils db = IMDatabaseUtils.getInstance();
		return db.getContact(bareJid) == null ? null : db.getContactForRoster(bareJid);
	}

	@Override
	public String getRosterVersion() {
		SharedPreferences settings = mContext.getSharedPreferences("RosterVersion", Context.MODE_PRIVATE);
		return settings.getString("value", "0");
	}

	@Override
	public boolean addEntry(RosterPacket.Item item, String version) {
		store(item);
		saveVersion(version);
		return true;
	}

	@Override
	public boolean resetEntries(Collection<RosterPacket.Item> items, String version) {
		IMDatabaseUtils db = IMDatabaseUtils.getInstance();
		HashSet<String> users = new HashSet<String>();
		for (RosterPacket.Item item : items) {
			users.add(IMUtils.getUUID(item.getUser()));
			store(item);
		}
		for (RosterPacket.Item old : db.getContactsForRoster()) {
			if (!users.contains(IMUtils.getUUID(old.getUser()))) {
				db.removeContactForRoster(old.getUser());
			}
		}
		saveVersion(version);
		return true;
	}

	@Override
	public boolean removeEntry(String bareJid, String version) {
		IMDatabaseUtils.getInstance().removeContactForRoster(bareJid);
		saveVersion(version);
		return true;
	}

	private void store(RosterPacket.Item item) {
		IMDatabaseUtils db = IMDatabaseUtils.getInstance();
		String jid = item.getUser();
		RosterPacket.ItemType type = item.getItemType();
		if (type == RosterPacket.ItemType.both || type == RosterPacket.ItemType.to
				|| type == RosterPacket.ItemType.from) {
			// a local remark stays unless the server names the contact
			if (db.getContact(jid) == null || item.getName() != null) {
				db.addContactForRoster(jid, item.getName());
			}
			db.removeBuddyRequestForRoster(jid, true);
		} else if (item.getItemStatus() != null) {
			// ask="subscribe": my request, not answered yet
			db.addBuddyRequestForRoster(jid, item.getName(),
					RosterPacket.ItemStatus.SUBSCRIPTION_PENDING_OUT.toString(), null);
		}
	}

	private void saveVersion(String version) {
		if (version != null) {
			SharedPreferences.Editor editor = mContext.getSharedPreferences("RosterVersion", Context.MODE_PRIVATE).edit();
			editor.putString("value", version);
			editor.commit();
		}
	}
}

/*
 * Keeps the SDK's local state on the device: session credentials and per-user settings in
 * SharedPreferences, and messages, contacts, buddy requests, groups and group members in SQLite
 * tables reached through IMDatabaseHelper. init creates the single instance and getInstance
 * returns it. Most instance methods that write to the tables are synchronized on that instance;
 * the static message queries take a Context and are not synchronized. Most writers upsert: they
 * update a row keyed on an id and insert only when no row matched, then notify MessageMgrImpl or
 * broadcast through BroadCastManager. Readers turn cursor rows into SDK entities, and every
 * conversation query decodes its rows through getMessageFromCursorThenCloseIt.
 */
package com.calnovan.im.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.calnovan.im.BroadCastManager;
import com.calnovan.im.EngineConfiguration;
import com.calnovan.im.IMUtils;
import com.calnovan.im.MessageMgrImpl;
import com.calnovan.im.XYREIMService;
import com.calnovan.im.httputils.StorageManager;
import com.calnovan.im.xmppstack.packet.RosterPacket;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.BuddyRequest;
import com.calnovan.imsdk.entity.Contact;
import com.calnovan.imsdk.entity.CustomerMessage;
import com.calnovan.imsdk.entity.FileMessage;
import com.calnovan.imsdk.entity.Group;
import com.calnovan.imsdk.entity.Message;
import com.calnovan.imsdk.entity.PhotoMessage;
import com.calnovan.imsdk.entity.TextMessage;
import com.calnovan.imsdk.entity.VideoMessage;
import com.calnovan.imsdk.entity.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class IMDatabaseUtils {

  /**
   * Appended to each bare contact id by getContactsForRoster and getContactForRoster to form the
   * roster user string.
   */
  public static final String USERNS = "@im.example";
  public static final String GROUPNS = "@group.im.example";

  private static final String TAG = "Database";

  private Context mContext;

  /**
   * Only stored and returned here; it starts at 1 until setConnectionStatus changes it.
   */
  private int mConnectionStatus = 1;
  /**
   * In-memory copy of the group version. Null means it has not been read from preferences yet, so
   * getGroupVersion loads it on first use.
   */
  private String mGroupVer = null;

  /**
   * Null until init runs. init replaces it on every call, so callers must run init before relying
   * on getInstance.
   */
  private static IMDatabaseUtils mInstance = null;

  private IMDatabaseUtils(Context context) {
    mContext = context;
  }

  public void setConnectionStatus(int val) {
    mConnectionStatus = val;
  }

  public Context getContext() {
    return mContext;
  }

  public int getConnectionStatus() {
    Log.d("IMSDK", "connection Status: " + mConnectionStatus);
    return mConnectionStatus;
  }

  /**
   * Synchronized on the class together with init, so a reference assigned by init is visible here.
   * It still returns null if init has not run.
   */
  public synchronized static IMDatabaseUtils getInstance() {
    return mInstance;
  }

  public synchronized static void init(Context context) {
    mInstance = new IMDatabaseUtils(context);
  }

  /**
   * Overwrites all four session keys in the "session" preferences file and writes them
   * synchronously with commit, so restoreSession, getToken and getCurrentUser can read them right
   * away. It then runs the all-rows clearSendingStatus on the singleton rather than on this
   * instance, which turns every stored message with status 3 into status 6.
   */
  public void saveSession(String username, String password, String appkey, String appsecret) {
    SharedPreferences settings = mContext.getSharedPreferences("session", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("user", username);
    editor.putString("password", password);
    editor.putString("appky", appkey);
    editor.putString("apppswd", appsecret);
    editor.commit();
    getInstance().clearSendingStatus();
  }

  /**
   * Does nothing unless a non-empty user was saved. A missing password, key or secret entry falls
   * back to "0". The stored values go to login in key, secret, user, password order, which differs
   * from the argument order of saveSession. Afterwards, status-3 messages move to status 6, as in
   * saveSession.
   */
  public void restoreSession() {
    SharedPreferences settings = mContext.getSharedPreferences("session", Context.MODE_PRIVATE);
    String user = settings.getString("user", null);
    if (user != null && user.length() > 0) {
      String password = settings.getString("password", "0");
      String key = settings.getString("appky", "0");
      String sct = settings.getString("apppswd", "0");
      // The returned manager is not kept; the call is made before login starts.
      XYREIMEngine.getInstance().getContactMgr();
      XYREIMEngine.getInstance().login(key, sct, user, password, null);
      getInstance().clearSendingStatus();
    }
  }

  /**
   * Returns the value saved under "password" when a non-empty user is stored, "" if that entry is
   * missing, and null when no user is saved.
   */
  public String getToken() {
    SharedPreferences settings = mContext.getSharedPreferences("session", Context.MODE_PRIVATE);
    String user = settings.getString("user", null);
    if (user != null && user.length() > 0) {
      String password = settings.getString("password", "");
      return password;
    }
    return null;
  }

  /**
   * Both a missing and an empty stored user become null, so callers only need a null check.
   */
  public String getCurrentUser() {
    SharedPreferences settings = mContext.getSharedPreferences("session", Context.MODE_PRIVATE);
    String user = settings.getString("user", null);

    if (TextUtils.isEmpty(user)) {
      user = null;
    }

    Log.d("imsession", "getCurrentUser: " + user);

    return user;
  }

  /**
   * The version is cached in memory and also stored under the current bare user id. A non-empty
   * version also fires all held intents.
   */
  public void setGroupVersion(String version) {
    // Cached before the write, so getGroupVersion returns the new value without reading
    // preferences again. A null version is cached as null, which makes the next getGroupVersion
    // reload from preferences. putString with null removes the stored entry, so that reload yields
    // "0".
    mGroupVer = version;

    SharedPreferences settings = mContext.getSharedPreferences("group_ver", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    // Keyed by XYREIMService.getBareUserID, so each account on the device keeps its own version.
    editor.putString(XYREIMService.getBareUserID(), version);
    editor.commit();

    if (!TextUtils.isEmpty(version)) {
      BroadCastManager.fireAllholdingIntent();
    }

  }

  /**
   * After the first read, the cached value is returned without looking at preferences again until
   * setGroupVersion changes it. A user with no stored version gets "0".
   */
  public String getGroupVersion() {
    if (mGroupVer == null) {
      SharedPreferences settings = mContext.getSharedPreferences("group_ver", Context.MODE_PRIVATE);
      mGroupVer = settings.getString(XYREIMService.getBareUserID(), "0");
    }
    return mGroupVer;
  }

  /**
   * Stored per bare user id in the "autoaccept" file; getAutoAccept returns false for a user who
   * never set it.
   */
  public void setAutoAccept(boolean v) {
    SharedPreferences settings = mContext.getSharedPreferences("autoaccept", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(XYREIMService.getBareUserID(), v);
    editor.commit();
  }

  public boolean getAutoAccept() {
    SharedPreferences settings = mContext.getSharedPreferences("autoaccept", Context.MODE_PRIVATE);
    return settings.getBoolean(XYREIMService.getBareUserID(), false);
  }

  /**
   * Sets the status on every singleChat row with this pid. The listener notice and the broadcast
   * fire only when at least one row changed, and they carry the current time as the event
   * timestamp.
   */
  public synchronized void changeMessageStatus(String packetID, int newstatus) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    ContentValues values = new ContentValues();
    values.put("status", newstatus);

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();

    // IN with a single bound argument matches exactly like pid = ?.
    int ret = db.update("singleChat", values, "pid IN (?)", new String[]{packetID});
    if (ret > 0) {
      MessageMgrImpl.notifyMessageDeliveryStatusChange(packetID, newstatus);
      BroadCastManager.sendMessageDeliveryStatus(packetID, newstatus, IMUtils.getCurrentTimeString());
    }
  }

  public synchronized void addMessage(int direction, String JID, String message,
                                      int delivery_status, String timestamp, String packetID, int ext_type, String ext_token, String local_address, String groupID) {
    // Both ids pass through IMUtils.getUUID before they are logged, stored or broadcast. Rows
    // therefore hold the converted form, and the lookup methods convert their arguments the same
    // way.
    JID = IMUtils.getUUID(JID);
    groupID = IMUtils.getUUID(groupID);

    Log.d(TAG, "*****************addChatMessageToDB() direction: " + direction + ", JID:" + JID
        + ", message: " + message + ", delivery_status: " + delivery_status + ", timestamp: "
        + timestamp + ", packetID: " + packetID + ", ext type: " + ext_type + ", ext token: " + ext_token + ", groupID: " + groupID);

    // Rows are keyed by pid, so a message without one is dropped, but only after the log line
    // above.
    if (packetID == null) {
      return;
    }

    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
    Log.d(TAG, "db path is: " + db.getPath());
    ContentValues values = new ContentValues();

    // Statuses 4 and 5 only update time and status of the stored message
    if (delivery_status == 4 || delivery_status == 5) {
      // In this branch the notice and the broadcast fire whether or not a row matched, and they
      // carry the caller's timestamp instead of the current time.
      values.put("createtime", timestamp);
      values.put("status", delivery_status);

      db.update("singleChat", values, "pid IN (?)", new String[]{packetID});

      MessageMgrImpl.notifyMessageDeliveryStatusChange(packetID, delivery_status);
      BroadCastManager.sendMessageDeliveryStatus(packetID, delivery_status, timestamp);

      return;

    }


    // A null groupID, timestamp, local_address or ext_token leaves its column out of the values.
    // Updating an existing row then keeps whatever that column already held.
    values.put("pid", packetID);
    values.put("isincoming", direction);
    values.put("jid", JID);
    values.put("messagebody", message);
    values.put("status", delivery_status);

    if (groupID != null) {
      values.put("groupid", groupID);
    }

    if (timestamp != null) {
      values.put("createtime", timestamp);
    }

    values.put("messagetype", ext_type);


    if (local_address != null) {
      values.put("localfileurl", local_address);
    }

    if (ext_token != null) {
      values.put("extention", ext_token);
    }

    // Upsert by pid. A repeat of a known packet refreshes the row in place and sends no notice;
    // only the first arrival inserts.
    int cnt = db.update("singleChat", values, "pid IN (?)", new String[]{packetID});

    if (cnt == 0) {
      db.insert("singleChat", null, values);

      // direction 1 is passed as the incoming flag, matching how isincoming is read back in
      // getMessageFromCursorThenCloseIt.
      MessageMgrImpl.notifyMessageInsert(packetID, direction == 1);

      // Only a newly inserted incoming row with status 0 is broadcast as a new message. For
      // example, an incoming text first stored with status 1 is inserted without a broadcast.
      if (direction == 1 && delivery_status == 0) {
        BroadCastManager.sendMessage(packetID, JID, groupID, ext_type, message, timestamp);
      }
    }
  }

  /**
   * Moves an incoming message to status 1; outgoing rows never match. Listeners are told only when
   * exactly one row matched. Marking an already-read message still reports, because the update
   * counts the matched row, while an unknown id reports nothing. Exceptions are logged and
   * swallowed.
   */
  public synchronized void markMsgAsRead(String messageid) {
    try {
      ContentValues v = new ContentValues();
      if (IMDatabaseHelper.getInstance(mContext) == null) {
        return;
      }

      SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
      v.put("status", 1);
      int result = db.update("singleChat", v, "isincoming = 1 AND pid = ?", new String[]{messageid});
      if (result == 1) {
        MessageMgrImpl.notifyMessageDeliveryStatusChange(messageid, 1);
      }
    } catch (Exception e) {
      Log.d(TAG, "markMsgAsRead: " + e);
    }
  }

  /**
   * Sets status 7 only on incoming rows with messagetype 4, the type decoded as VoiceMessage. It
   * reports through the same delivery-status listener. Any other type or direction leaves the row
   * unchanged.
   */
  public synchronized void markMsgAsPlayed(String messageid) {
    try {
      if (IMDatabaseHelper.getInstance(mContext) == null) {
        return;
      }


      ContentValues v = new ContentValues();
      SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
      v.put("status", 7);
      int result = db.update("singleChat", v, "isincoming = 1 AND messagetype = 4 AND pid = ?", new String[]{messageid});
      if (result == 1) {
        MessageMgrImpl.notifyMessageDeliveryStatusChange(messageid, 7);
      }
    } catch (Exception e) {
      Log.d(TAG, "markMsgAsRead: " + e);
    }
  }

  /**
   * Rewrites every row with status 3 to status 6 in one update and tells no listener. The
   * per-message overload below does notify.
   */
  public synchronized void clearSendingStatus() {
    try {
      if (IMDatabaseHelper.getInstance(mContext) == null) {
        return;
      }

      ContentValues v = new ContentValues();
      SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
      v.put("status", 6);
      // The condition has no placeholders, so no arguments are bound.
      db.update("singleChat", v, "status = 3", null);
    } catch (Exception e) {
      Log.d(TAG, "clearSendingStatus: " + e);
    }
  }

  /**
   * Same change limited to one pid, and only if that row still has status 3. Listeners hear of
   * status 6 only when the row actually changed.
   */
  public synchronized void clearSendingStatus(String messageid) {
    try {
      if (IMDatabaseHelper.getInstance(mContext) == null) {
        return;
      }

      ContentValues v = new ContentValues();
      SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
      v.put("status", 6);
      int ret = db.update("singleChat", v, "status = 3 AND pid = ?", new String[]{String.valueOf(messageid)});
      if (ret > 0) {
        MessageMgrImpl.notifyMessageDeliveryStatusChange(messageid, 6);
      }
    } catch (Exception e) {
      Log.d(TAG, "clearSendingStatus: " + e);
    }
  }

  /**
   * Deletes by the pid as given, without converting it and without notifying listeners. An unknown
   * id removes nothing.
   */
  public synchronized void deleteMessageByMessageId(String messageId) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
    db.delete("singleChat", "pid IN (?)", new String[]{messageId});
  }

  /**
   * Returns the extention column of the first row with this pid, or null when there is none or the
   * query throws.
   */
  public synchronized String getMessageContent(String messageId) {
    String messageContent = null;
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return messageContent;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
    Cursor c = null;
    try {
      c = db.query("singleChat", new String[]{"extention"}, "pid IN (?)", new String[]{messageId}, null, null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          c.moveToFirst();
          messageContent = c.getString(c.getColumnIndex("extention"));
        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }
    return messageContent;
  }

  /**
   * The jid is converted with IMUtils.getUUID before matching, just as addMessage converts it
   * before storing, so every message row of that conversation is removed.
   */
  public synchronized void deleteMessageByConversation(String jid) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    jid = IMUtils.getUUID(jid);

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
    db.delete("singleChat", "jid IN (?)", new String[]{jid});
  }

  /**
   * A null name is stored as "". Upserts on ContactId and broadcasts a contacts change whether the
   * row was new or updated.
   */
  public synchronized void addContact(String JID, String username) {
    JID = IMUtils.getUUID(JID);

    if (username == null) {
      username = "";
    }
    Log.d(TAG, "addContact() : " + JID + "  --- " + username);

    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
    ContentValues values = new ContentValues();

    values.put("ContactId", JID);
    values.put("ContactName", username);

    int ret = db.update("contacts", values, "ContactId IN (?)", new String[]{JID});

    if (ret == 0) {
      db.insert("contacts", null, values);
    }

    BroadCastManager.sendContactsChange();
  }

  /**
   * Broadcasts a contacts change even when no row matched. deleteContact below performs the same
   * delete without the broadcast.
   */
  public synchronized void removeContact(String JID) {
    JID = IMUtils.getUUID(JID);

    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
    Log.d(TAG, "removeContact() : " + JID);
    db.delete("contacts", "ContactId IN (?)", new String[]{JID});

    BroadCastManager.sendContactsChange();
  }

  /**
   * The state "delete" is never stored. Nothing is stored either when getContact finds the user
   * and its item type is both.
   */
  public synchronized void addBuddyRequest(String jid, String username, String fromme,
                                           String message) {
    if (fromme.equals("delete")) {
      return;
    }

    RosterPacket.Item item = getContact(jid);
    if (item != null && item.getItemType() == RosterPacket.ItemType.both) {
      return;
    }

    // Converted only after getContact, which converts its own argument.
    jid = IMUtils.getUUID(jid);

    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();

    Log.d(TAG, "addBuddyRequest() : " + jid + "; " + username + "; " + fromme);

    ContentValues values = new ContentValues();
    values.put("ContactId", jid);
    values.put("ContactName", username);
    values.put("ContactState", fromme);
    // Requests the user sent are saved as already read. Incoming ones leave isread unset here
    // until markRequestAsRead changes it.
    if (fromme.equals("out")) {
      values.put("isread", 1);
    }

    if (message != null) {
      values.put("ContactText", message);
    }
    // A second request with the same ContactId overwrites the first. Only the first insert of an
    // incoming request is broadcast as invited.
    int ret = db.update("buddyrequest", values, "ContactId IN (?)", new String[]{jid});
    Log.d(TAG, "update ret : " + ret);
    if (ret == 0) {
      db.insert("buddyrequest", null, values);

      if (fromme.equals("in")) {
        BroadCastManager.sendBuddyRequest(jid, message, "invited");
      }
    }
  }

  /**
   * Deletes every request row for the contact. It broadcasts accepted or rejected, chosen by
   * bsubscribed, only when a row existed, and the message text in that broadcast is empty.
   */
  public synchronized void removeBuddyRequest(String jid, boolean bsubscribed) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    jid = IMUtils.getUUID(jid);

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();

    Log.d(TAG, "removeBuddyRequest() : " + jid);

    int ret = db.delete("buddyrequest", "ContactId IN (?)", new String[]{jid});
    Log.d(TAG, "delete ret : " + ret);

    if (ret > 0) {
      BroadCastManager.sendBuddyRequest(jid, "", bsubscribed ? "accepted" : "rejected");
    }
  }

  /**
   * Unlike addContact, this only updates: an unknown contact is not created, and no change is
   * broadcast.
   */
  public synchronized void updateContact(String JID, String username) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    JID = IMUtils.getUUID(JID);

    Log.d(TAG, "updateContact() : " + JID + "  --- " + username);

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
    ContentValues values = new ContentValues();

    values.put("ContactId", JID);
    values.put("ContactName", username);

    db.update("contacts", values, "ContactId IN (?)", new String[]{JID});
  }

  /**
   * Performs the same delete as removeContact, but sends no contacts-change broadcast.
   */
  public synchronized void deleteContact(String JID) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    JID = IMUtils.getUUID(JID);


    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
    db.delete("contacts", "ContactId IN (?)", new String[]{JID});
  }


  /**
   * Upserts the group row by the converted groupid. It then records the name in groupbak through
   * backupGroupName, and that copy survives after deleteGroup removes the grouplist row.
   */
  public synchronized void addGroup(String groupid, String group_name, String groupdescription,
                                    String create_time, String ispublic, String isapproval, int memberlimit) {
    Log.d(TAG, "add group: " + groupid + "; " + group_name);

    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();

    groupid = IMUtils.getUUID(groupid);

    ContentValues values = new ContentValues();
    values.put("groupid", groupid);
    values.put("groupname", group_name);
    values.put("description", groupdescription);
    values.put("createtime", create_time);
    values.put("ispublic", ispublic);
    values.put("isapproval", isapproval);
    values.put("memberlimit", memberlimit);

    int ret = db.update("grouplist", values, "groupid IN (?)", new String[]{groupid});
    if (ret == 0) {
      db.insert("grouplist", null, values);
    }

    backupGroupName(groupid, group_name);
  }

  public synchronized void deleteGroup(String groupid) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();

    groupid = IMUtils.getUUID(groupid);

    // When the converted id equals "*", the whole table is cleared; the condition _id != -1
    // matches every row whose _id is not -1.
    if (groupid.equals("*")) {
      db.delete("grouplist", "_id != -1", null);
    } else {
      db.delete("grouplist", "groupid IN (?)", new String[]{groupid});
    }

  }

  /**
   * Keyed by the pair of converted group and member ids, so a user appears once per group. A
   * repeat call updates nickname and affliation in place.
   */
  public synchronized void addGroupMember(String groupid, String memberid, String nickname,
                                          String affliation) {
    groupid = IMUtils.getUUID(groupid);
    memberid = IMUtils.getUUID(memberid);

    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put("groupid", groupid);
    values.put("memberid", memberid);
    values.put("nickname", nickname);
    values.put("affliation", affliation);

    int ret =
        db.update("groupmembers", values, "groupid = ? AND memberid = ?",
            new String[]{String.valueOf(groupid), String.valueOf(memberid)});
    if (ret == 0) {
      db.insert("groupmembers", null, values);
    }
  }

  public synchronized void deleteGroupMember(String groupid, String memberid) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();

    groupid = IMUtils.getUUID(groupid);
    memberid = IMUtils.getUUID(memberid);

    db.delete("groupmembers", "groupid = ? AND memberid = ?",
        new String[]{String.valueOf(groupid), String.valueOf(memberid)});

  }

  /**
   * Removes every member row of the group; the grouplist row stays in place.
   */
  public synchronized void deleteGroupAllMembers(String groupid) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    groupid = IMUtils.getUUID(groupid);

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();

    db.delete("groupmembers", "groupid = ?", new String[]{String.valueOf(groupid)});
  }

  /**
   * Two updates in this order: first every owner of the group becomes member, then adminid becomes
   * owner. In the reverse order the first step would demote the new owner too. Both ids are used
   * as given, without IMUtils.getUUID. When adminid has no member row, the group is left with no
   * owner row. Failures are logged and swallowed.
   */
  public synchronized void updateGroupAdmin(String groupid, String adminid) {
    try {
      if (IMDatabaseHelper.getInstance(mContext) == null) {
        return;
      }

      SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("affliation", "member");
      db.update("groupmembers", values, "groupid = ? AND affliation = \"owner\"",
          new String[]{String.valueOf(groupid)});
      values.put("affliation", "owner");
      db.update("groupmembers", values, "groupid = ? AND memberid = ?",
          new String[]{String.valueOf(groupid), String.valueOf(adminid)});
    } catch (Exception e) {
      Log.d(TAG, "update admin error: " + e);
    }
  }

  /**
   * Returns an item holding the converted id and the stored name of the first matching row. It
   * returns null if no row matches or the query throws. It opens the writable database even though
   * it only reads.
   */
  public RosterPacket.Item getContact(String JID) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return null;
    }

    JID = IMUtils.getUUID(JID);

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
    Cursor c = null;
    try {
      c = db.query("contacts", null, "ContactId IN (?)", new String[]{JID}, null, null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          c.moveToFirst();
          String name = c.getString(c.getColumnIndex("ContactName"));
          RosterPacket.Item item = new RosterPacket.Item(JID, name);
          return item;
        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }
    return null;
  }

  /**
   * Reads every contact row into items. It returns null only when the helper is missing and an
   * empty list when there are no contacts. An exception ends the loop, and the items gathered so
   * far are returned.
   */
  public ArrayList<RosterPacket.Item> getContacts() {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return null;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    Cursor c = null;
    ArrayList<RosterPacket.Item> ret = new ArrayList<RosterPacket.Item>();

    Log.d(TAG, "getContacts");

    try {
      c = db.query("contacts", null, null, null, null, null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          Log.d(TAG, "count: " + c.getCount());
          c.moveToFirst();

          while (!c.isAfterLast()) {
            String name = c.getString(c.getColumnIndex("ContactName"));
            String user = c.getString(c.getColumnIndex("ContactId"));
            RosterPacket.Item item = new RosterPacket.Item(user, name);
            ret.add(item);
            Log.d(TAG, "name: " + name + ", user: " + user);
            c.moveToNext();
          }

        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }

    Log.d(TAG, "ret size: " + ret.size());
    return ret;
  }

  /**
   * Each group row costs one more query, getGroupAdmin, to fill the admin field. ispublic and
   * isapproval are stored as strings and become true only when they equal "1". An exception inside
   * the loop ends it, and the groups read so far are returned.
   */
  public ArrayList<Group> getAllGroups() {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return null;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    Cursor c = null;
    ArrayList<Group> ret = new ArrayList<Group>();

    Log.d(TAG, "getAllGroups");

    try {
      c = db.query("grouplist", null, null, null, null, null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          Log.d(TAG, "count: " + c.getCount());
          c.moveToFirst();

          while (!c.isAfterLast()) {
            String groupid = c.getString(c.getColumnIndex("groupid"));
            String groupname = c.getString(c.getColumnIndex("groupname"));
            String groupdescription = c.getString(c.getColumnIndex("description"));
            String create_time = c.getString(c.getColumnIndex("createtime"));
            int memberlimit = c.getInt(c.getColumnIndex("memberlimit"));
            String ispublic = c.getString(c.getColumnIndex("ispublic"));
            String isapproval = c.getString(c.getColumnIndex("isapproval"));
            String admin = getGroupAdmin(groupid);

            Log.d(TAG, "Group Info: " + groupid + ", " + groupname + ", "
                + groupdescription + ", " + create_time + ", " + memberlimit + ", "
                + ispublic + ", " + isapproval + ", " + admin);

            Group group = new Group(groupid, groupname, groupdescription, create_time, memberlimit, ispublic.equals("1"), isapproval.equals("1"), admin);

            ret.add(group);
            c.moveToNext();
          }

        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }

    return ret;
  }

  /**
   * Returns null when the helper is missing. Otherwise it returns Contact entities built from
   * memberid and nickname, an empty list when the group has no members.
   */
  public ArrayList<Contact> getAllGroupMember(String groupid) {
    ArrayList<Contact> ret = null;

    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return ret;
    }

    groupid = IMUtils.getUUID(groupid);

    ret = new ArrayList<Contact>();
    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    Cursor c = null;

    String[] args = {groupid};
    try {
      c =
          db.query("groupmembers", new String[]{"memberid", "nickname",},
              "groupid = ? ", args, null, null, null);

      // Indexes are looked up once, before the loop, because the projection is fixed.
      int contactidIndex = c.getColumnIndex("memberid");
      int contactnickIndex = c.getColumnIndex("nickname");

      if (c != null) {
        if (c.getCount() > 0) {
          Log.d(TAG, "getAllGroupMember count: " + c.getCount());
          c.moveToFirst();
          while (!c.isAfterLast()) {
            ret.add(new Contact(c.getString(contactidIndex), c.getString(contactnickIndex)));
            c.moveToNext();
          }
        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }

    return ret;
  }

  /**
   * True only when exactly one grouplist row has this converted id; no row, or duplicate rows,
   * give false.
   */
  public boolean isGroupExist(String groupid) {
    groupid = IMUtils.getUUID(groupid);
    boolean result = false;
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return result;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();
    Cursor c = null;
    try {
      c = db.query("grouplist", new String[]{"groupid"}, "groupid=?", new String[]{groupid}, null, null, null);
      if (c != null) {
        if (c.getCount() == 1) {
          result = true;
        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }

    return result;
  }

  /**
   * Uses the same field mapping as getAllGroups for a single converted id. Returns null when the
   * group is not found or the query fails.
   */
  public Group getGroupInfo(String groupid) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return null;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    groupid = IMUtils.getUUID(groupid);
    Cursor c = null;
    Log.d(TAG, "getGroupInfo");

    try {
      c = db.query("grouplist", null, "groupid=?", new String[]{groupid}, null, null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          Log.d(TAG, "count: " + c.getCount());
          c.moveToFirst();

          String groupdescription = c.getString(c.getColumnIndex("description"));
          String groupname = c.getString(c.getColumnIndex("groupname"));
          String create_time = c.getString(c.getColumnIndex("createtime"));
          int memberlimit = c.getInt(c.getColumnIndex("memberlimit"));
          String ispublic = c.getString(c.getColumnIndex("ispublic"));
          String isapproval = c.getString(c.getColumnIndex("isapproval"));
          String admin = getGroupAdmin(groupid);

          Group group = new Group(groupid, groupname, groupdescription, create_time, memberlimit, ispublic.equals("1"), isapproval.equals("1"), admin);

          return group;
        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }

    return null;
  }

  /**
   * Maps ContactState to the request status: "in" gives 3, "out" gives 1, anything else 2. A
   * request counts as read unless isread reads back as "0". For example, an outgoing request saved
   * with isread 1 is read, and an incoming one becomes read after markRequestAsRead stores "1".
   */
  public ArrayList<BuddyRequest> getBuddyRequest() {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return null;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    ArrayList<BuddyRequest> ret = new ArrayList<BuddyRequest>();
    Cursor c = null;

    try {
      c = db.query("buddyrequest", null, null, null, null, null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          Log.d(TAG, "count: " + c.getCount());

          int jid_id = c.getColumnIndex("ContactId");
          int username_id = c.getColumnIndex("ContactName");
          int message_id = c.getColumnIndex("ContactText");
          int read_id = c.getColumnIndex("isread");
          int from_id = c.getColumnIndex("ContactState");

          c.moveToFirst();

          while (!c.isAfterLast()) {
            String jid, username, message, read, fromme;

            jid = c.getString(jid_id);
            username = c.getString(username_id);
            message = c.getString(message_id);
            read = c.getString(read_id);
            fromme = c.getString(from_id);

            int status;
            if (fromme.equals("in"))
              status = 3;
            else if (fromme.equals("out"))
              status = 1;
            else
              status = 2;

            BuddyRequest request = new BuddyRequest(jid, username, message, status, !read.equals("0"));
            ret.add(request);
            c.moveToNext();
          }
        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }

    return ret;
  }

  /**
   * Sets isread to "1" for each id after conversion, one update per id. Ids without a request
   * change nothing, and no broadcast is sent.
   */
  public void markRequestAsRead(String[] contactid) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }
    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put("isread", "1");
    for (String item : contactid) {
      db.update("buddyrequest", values, "ContactId = ?", new String[]{IMUtils.getUUID(item)});
    }
  }

  /**
   * True only when the member row for this converted pair exists and its affliation is exactly
   * "owner".
   */
  public boolean isGroupAdmin(String groupid, String userid) {
    groupid = IMUtils.getUUID(groupid);
    userid = IMUtils.getUUID(userid);

    boolean ret = false;
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return ret;
    }
    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    Cursor c = null;

    try {
      c =
          db.query("groupmembers", new String[]{"affliation",},
              "groupid = ? AND memberid = ?",
              new String[]{String.valueOf(groupid), String.valueOf(userid)}, null, null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          c.moveToFirst();

          String affliation = c.getString(c.getColumnIndex("affliation"));
          if (affliation.equals("owner")) {
            ret = true;
          }
        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }

    Log.d(TAG, "isGroupAdmin: " + ret);
    return ret;
  }

  /**
   * Returns the memberid of the first owner row, passed through IMUtils.getUUID. admin stays null
   * when the group has no owner row or the query fails. The id is converted once more inside the
   * query arguments.
   */
  public String getGroupAdmin(String groupid) {
    groupid = IMUtils.getUUID(groupid);

    String admin = null;
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return admin;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    Cursor c = null;

    try {
      c =
          db.query("groupmembers", new String[]{"memberid",},
              "groupid = ? AND affliation = \"owner\"",
              new String[]{String.valueOf(IMUtils.getUUID(groupid))}, null, null,
              null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          c.moveToFirst();
          admin = c.getString(c.getColumnIndex("memberid"));
        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }

    Log.d("IMSDK", "getGroupAdmin: " + admin);
    return IMUtils.getUUID(admin);
  }

  /**
   * True when any member row exists for the converted pair, whatever its affliation.
   */
  public boolean isGroupMember(String groupid, String userid) {
    groupid = IMUtils.getUUID(groupid);
    userid = IMUtils.getUUID(userid);

    boolean ret = false;
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return ret;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    Cursor c = null;

    try {
      c =
          db.query("groupmembers", new String[]{"affliation",},
              "groupid = ? AND memberid = ?",
              new String[]{String.valueOf(groupid), String.valueOf(userid)}, null, null, null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          ret = true;
        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }

    Log.d(TAG, "isGroupAdmin: " + ret);
    return ret;
  }

  /**
   * Counts member rows by fetching them and reading the cursor count. Gives 0 when the helper is
   * missing or the query fails.
   */
  public int getGroupMemberCount(String groupid) {
    int ret = 0;
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return ret;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();
    groupid = IMUtils.getUUID(groupid);
    Cursor c = null;
    try {
      c =
          db.query("groupmembers", new String[]{"memberid"}, "groupid = ?",
              new String[]{String.valueOf(groupid)}, null, null, null, null);
      if (c != null) {
        ret = c.getCount();
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }

    Log.d(TAG, "getGroupMemberCount: " + ret);
    return ret;
  }

  /**
   * Like getContacts, but builds Contact entities. It returns null only when the helper is
   * missing.
   */
  public ArrayList<Contact> getAllContacts() {
    ArrayList<Contact> ret = null;
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return ret;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    ret = new ArrayList<Contact>();
    Cursor c = null;

    try {
      c = db.query("contacts", null, null, null, null, null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          Log.d(TAG, "count: " + c.getCount());

          int jid_id = c.getColumnIndex("ContactId");
          int username_id = c.getColumnIndex("ContactName");

          c.moveToFirst();

          while (!c.isAfterLast()) {
            String jid = c.getString(jid_id);
            String username = c.getString(username_id);
            Contact msg = new Contact(jid, username);
            ret.add(msg);

            c.moveToNext();
          }
        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }

    return ret;
  }

  /**
   * True only when exactly one row has this pid, matched as given. Exceptions are printed and give
   * false.
   */
  public boolean isMessageExist(String packetID) {
    boolean result = false;
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return result;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();
    Cursor c = null;
    try {
      c = db.query("singleChat", new String[]{"pid"}, "pid=?", new String[]{packetID}, null, null, null, null);

      if (c != null) {
        if (c.getCount() == 1) {
          result = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return result;
  }

  /**
   * Decodes the rows of every message query. messagetype chooses the Message subtype for each row,
   * and rows that cannot be decoded are skipped. The cursor is closed in every case, so callers
   * must not use it afterwards. A null or empty cursor yields an empty list. An exception stops
   * decoding and returns the messages gathered so far.
   */
  public static ArrayList<Message> getMessageFromCursorThenCloseIt(Cursor c) {
    ArrayList<Message> ret = new ArrayList<Message>();
    Log.v(TAG, "getContacts");

    try {
      if (c != null) {
        if (c.getCount() > 0) {
          Log.d(TAG, "count: " + c.getCount());

          // Column indexes are resolved once. The cursor must carry all of these columns, which
          // the callers' null projections provide.
          int index_data_id = c.getColumnIndex("createtime");
          int index_direction_id = c.getColumnIndex("isincoming");
          int index_delivery_id = c.getColumnIndex("status");
          int index_jid_id = c.getColumnIndex("jid");
          int index_body_id = c.getColumnIndex("messagebody");
          int index_exttype_id = c.getColumnIndex("messagetype");
          int index_exttoken_id = c.getColumnIndex("extention");
          int index_packetid_id = c.getColumnIndex("pid");
          int index_group_id = c.getColumnIndex("groupid");
          int index_local_file = c.getColumnIndex("localfileurl");


          c.moveToFirst();

          while (!c.isAfterLast()) {
            String contactId;

            int msgtype = c.getInt(index_exttype_id);
            String jid = c.getString(index_jid_id);
            String date = c.getString(index_data_id);
            int isIncoming = c.getInt(index_direction_id);
            String body = c.getString(index_body_id);
            String exttoken = c.getString(index_exttoken_id);
            String localfile = c.getString(index_local_file);
            String pid = c.getString(index_packetid_id);
            String groupid = c.getString(index_group_id);
            int status = c.getInt(index_delivery_id);
            Message msg = null;
            boolean isread = true;
            boolean isplayed = true;

            // The read and played flags come from status for incoming rows only. Status 0 gives
            // unread and unplayed, status 1 gives read but unplayed, and any other status gives
            // both true. Outgoing messages are always read and played.
            if (isIncoming == 1) {
              if (status == 0) {
                isread = false;
                isplayed = false;
              } else if (status == 1) {
                isplayed = false;
              }
            }

            StorageManager sm = StorageManager.getInstance();
            // Here a non-empty groupid is enough to build the message as a group one; the length
            // check further down sets the final group flag.
            boolean isgroupmsg = !TextUtils.isEmpty(groupid);
            contactId = IMUtils.getUUID(jid);

            switch (msgtype) {
              case 1:
                msg = new TextMessage(contactId, isgroupmsg, body);
                break;
              case 2:
              case 3:
              case 4:
              case 5:
                // extention holds "serverfile:rawname:size[:duration]"
                if (exttoken != null) {
                  // For example, "abc:photo.jpg:2048" splits into server name abc, raw name
                  // photo.jpg and size 2048, with no duration. Fewer than two parts leaves msg
                  // null and skips the row; a null token for these types does the same.
                  String[] fileinfo = exttoken.split(":");
                  if (fileinfo.length < 2) {
                    break;
                  }
                  String rawfilename = fileinfo[1];
                  String serverfilename = fileinfo[0];
                  String filesize = fileinfo.length >= 3 ? fileinfo[2] : null;
                  File raw;
                  File thumbnail;

                  // With an empty server name, the file comes from localfileurl and there is no
                  // thumbnail. Otherwise both paths come from StorageManager for that server name:
                  // the call with true is used as the thumbnail, the call with false as the raw
                  // file.
                  if (TextUtils.isEmpty(serverfilename)) {
                    raw = new File(localfile);
                    thumbnail = null;
                  } else {
                    thumbnail = sm.getFilesPath(serverfilename, true);
                    raw = sm.getFilesPath(serverfilename, false);
                  }

                  if (msgtype == 2) {
                    msg = new PhotoMessage(contactId, isgroupmsg, raw.getAbsolutePath());

                    // Incoming photos that have a server file show that thumbnail. Outgoing
                    // photos, and those taken from a local path, use the full file as their
                    // thumbnail.
                    if (thumbnail != null && isIncoming == 1) {
                      ((PhotoMessage) msg).setThumbnail(thumbnail.getAbsolutePath());
                    } else {
                      ((PhotoMessage) msg).setThumbnail(raw.getAbsolutePath());
                    }

                  } else if (msgtype == 3) {
                    msg = new VideoMessage(contactId, isgroupmsg, raw.getAbsolutePath());

                    if (thumbnail != null && isIncoming == 1) {
                      ((VideoMessage) msg).setThumbnail(thumbnail.getAbsolutePath());
                    } else {
                      ((VideoMessage) msg).setThumbnail(raw.getAbsolutePath());
                    }


                    // The duration comes from the fourth part when present. A missing or
                    // unparsable value leaves 0; for example, "abc:clip.mp4:5000:12" gives 12.
                    int dura = 0;
                    if (fileinfo.length >= 4) {
                      try {
                        dura = Integer.parseInt(fileinfo[3]);
                      } catch (Exception e) {
                        Log.d("IMSDK", "media duration: " + fileinfo[3]);
                      }
                    }
                    ((VideoMessage) msg).setDuration(dura);
                  } else if (msgtype == 4) {
                    msg = new VoiceMessage(contactId, isgroupmsg, raw.getAbsolutePath());

                    int dura = 0;
                    if (fileinfo.length >= 4) {
                      try {
                        dura = Integer.parseInt(fileinfo[3]);
                      } catch (Exception e) {
                        Log.d("IMSDK", "media duration parse failed: " + fileinfo[3]);
                      }
                    }
                    ((VoiceMessage) msg).setDuration(dura);
                  } else {
                    // Type 5 is the plain file case, with no thumbnail or duration.
                    msg = new FileMessage(contactId, isgroupmsg, raw.getAbsolutePath());
                  }

                  ((FileMessage) msg).setFileDescription(body);
                  ((FileMessage) msg).setFileName(rawfilename);
                  // The size stays 0 when the third part is missing, since parseInt of null
                  // throws, or when it is not a number. The description, name and size are set
                  // through FileMessage on whichever media message was built.
                  int val = 0;
                  try {
                    val = Integer.parseInt(filesize);
                  } catch (Exception e) {
                    Log.d("IMSDK", "file size parse failed: " + filesize);
                  }
                  ((FileMessage) msg).setFileSize(val);
                }
                break;
              default:
                // Any other type, including 0 and unknown values, becomes a CustomerMessage
                // carrying the raw extention and the original type number.
                msg = new CustomerMessage(contactId, isgroupmsg, exttoken);
                ((CustomerMessage) msg).setMessageType(msgtype);
                break;
            }

            if (msg != null) {
              msg.setIncoming(isIncoming == 1);
              msg.setCreateDataTime(date);
              msg.setRead(isread);
              if (msg instanceof VoiceMessage) {
                ((VoiceMessage) msg).setPlayed(isplayed);
              }
              msg.setMessageStatus(status);
              msg.setMessageId(pid);
              // A row counts as a group message only when its groupid has exactly
              // EngineConfiguration.GROUPID_LEN characters. Otherwise the group id is cleared,
              // even if it was non-empty.
              if (groupid != null && groupid.length() == EngineConfiguration.GROUPID_LEN) {
                msg.setGroupMsg(true);
                msg.setGroupID(groupid);
              } else {
                msg.setGroupMsg(false);
                msg.setGroupID(null);
              }

              ret.add(msg);
            }

            c.moveToNext();
          }
        }
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }

    Log.d(TAG, "ret size: " + ret.size());

    return ret;
  }

  /**
   * Static variant for callers without the singleton. It makes the same status-1 update on
   * incoming rows, but tells no listener.
   */
  public static void markMsgAsRead(Context mContext, String id) {
    ContentValues v = new ContentValues();

    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();
    v.put("status", 1);
    db.update("singleChat", v, "pid = ? AND isincoming = 1", new String[]{id});
  }

  /**
   * Returns null when the helper is missing, when the id fails the length check against
   * MESSAGE_ID_MAX_LEN, or when no row matches. In the last case, ret.get(0) throws on the empty
   * list and the catch leaves message null.
   */
  public static Message getMessageByMessageId(Context mContext, String packetID) {

    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return null;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    Log.v(TAG, "get message: " + packetID);

    if (!IMUtils.assertParamater(packetID, EngineConfiguration.MESSAGE_ID_MAX_LEN, false, null, "Message Id")) {
      return null;
    }

    Message message = null;
    try {
      Cursor c = db.query("singleChat", null, "pid = ?", new String[]{packetID},
          null, null, null, null);
      ArrayList<Message> ret = getMessageFromCursorThenCloseIt(c);
      message = ret.get(0);
    } catch (Exception e) {

    }
    return message;
  }

  /**
   * If the query throws, c stays null and the decoder returns an empty list; null comes back only
   * when the helper is missing.
   */
  public static ArrayList<Message> getAllUnreadedMessage(Context mContext) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return null;
    }
    ArrayList<Message> list = null;

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();
    Log.v(TAG, "get all unread message");

    Cursor c = null;
    try {
      c = db.query("singleChat", null,
          "status = 0 AND isincoming = 1", null, null, null,
          null, null);
    } catch (Exception e) {
      e.printStackTrace();
    }

    list = getMessageFromCursorThenCloseIt(c);

    return list;
  }

  /**
   * Counts rows whose jid equals the argument as given, without conversion. Group ids are checked
   * against GROUP_ID_MAX_LEN and contact ids against UUID_LEN. Returns -1 on a failed check, a
   * missing helper or a failed query.
   */
  public static int getConverstaionCountById(Context mContext, String jid, boolean isgroup) {

    if (isgroup) {
      if (!IMUtils.assertParamater(jid, EngineConfiguration.GROUP_ID_MAX_LEN, false, null, "Group Id")) {
        return -1;
      }
    } else {
      if (!IMUtils.assertParamater(jid, EngineConfiguration.UUID_LEN, false, null, "Group Id")) {
        return -1;
      }
    }

    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return -1;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();
    Cursor c = null;
    try {
      c = db.query("singleChat", new String[]{"count(*)"}, "jid = ?", new String[]{jid},
          null, null, null);
      if (c == null) {
        return -1;
      }
    } catch (Exception e) {
      return -1;
    }

    try {
      // count(*) yields exactly one row, so moveToFirst then getInt(0) reads the total. The
      // finally closes the cursor on every path after the query.
      c.moveToFirst();
      return c.getInt(0);
    } finally {
      c.close();
    }

  }

  /**
   * A group's messages are looked up through the jid column. begin is one-based, so the page
   * starts at offset begin - 1 in createtime order; begin 1 with lenth 20 asks for the first 20
   * rows. LIMIT and OFFSET ride on the orderBy argument, which query places after ORDER BY.
   */
  public static ArrayList<Message> getConverstaionByGroupId(Context mContext, String jid, int begin, int lenth) {
    if (!IMUtils.assertParamater(jid, EngineConfiguration.GROUP_ID_MAX_LEN, false, null, "Group Id")) {
      return new ArrayList<Message>(0);
    }

    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return new ArrayList<Message>();
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();
    Cursor c = null;
    try {
      c = db.query("singleChat", null, "jid in (?)", new String[]{jid}, null, null,
          "createtime" +
              " LIMIT "
              + lenth + " OFFSET " + (begin - 1));
    } catch (Exception e) {
      return new ArrayList<Message>();
    }
    Log.v(TAG, "get message with : " + jid);

    ArrayList<Message> ret = getMessageFromCursorThenCloseIt(c);

    return ret;

  }

  /**
   * Uses the same paging as getConverstaionByGroupId, but the id must pass IMUtils.isValidUUID; a
   * null or invalid id gives an empty list.
   */
  public static ArrayList<Message> getConverstaionByContactId(Context mContext, String jid, int begin, int lenth) {

    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return new ArrayList<Message>();
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    if (jid == null || !IMUtils.isValidUUID(jid)) {

      return new ArrayList<Message>(0);
    }
    Cursor c = null;
    try {
      c = db.query("singleChat", null, "jid in (?)", new String[]{jid}, null, null,
          "createtime LIMIT "
              + lenth + " OFFSET " + (begin - 1));
    } catch (Exception e) {
      return new ArrayList<Message>();
    }
    Log.v(TAG, "get message with : " + jid);

    ArrayList<Message> ret = getMessageFromCursorThenCloseIt(c);

    return ret;
  }

  public static int getUnreadMessageCount(Context mContext) {
    return getUnreadMessageCountByID(mContext, null);
  }

  /**
   * Without a jid, this counts every unread incoming row. With one, it appends a jid condition,
   * giving "status = 0  AND isincoming = 1 AND jid = ?". The count is the cursor's row count, and
   * any failure gives 0.
   */
  public static int getUnreadMessageCountByID(Context mContext, String jid) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return 0;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    int count = 0;
    Cursor c = null;
    String sql = "status = 0  AND isincoming = 1";
    String[] args = null;
    if (!TextUtils.isEmpty(jid)) {
      StringBuilder sb = new StringBuilder(sql);
      sb.append(" AND ").append("jid");
      sb.append(" = ?");
      sql = sb.toString();
      args = new String[]{jid};
    }
    try {
      // args stays null when no jid was given, matching the condition that has no placeholder.
      c = db.query("singleChat", null, sql, args, null, null, null, null);
      if (c != null) {
        count = c.getCount();
      }
    } catch (Exception e) {

    } finally {
      if (c != null) {
        c.close();
      }
    }
    return count;
  }

  /**
   * Pages through the messages of every conversation by createtime, using the same one-based begin
   * as the per-conversation queries.
   */
  public static ArrayList<Message> getAllConverstaion(Context mContext, int begin, int len) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return new ArrayList<Message>();
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    ArrayList<Message> list = null;
    Cursor c = null;

    try {
      c = db.query("singleChat", null, null,
          null, null, null,
          "createtime LIMIT " + len + " OFFSET " + (begin - 1));
    } catch (Exception e) {
      return new ArrayList<Message>();
    }
    Log.v(TAG, "MessageMgrImpl get all messages ");
    list = getMessageFromCursorThenCloseIt(c);

    return list;
  }

  /**
   * Groups rows by jid so each conversation appears once, ordered by newest createtime first. The
   * offset is page - 1 rows, so page 1 starts at the first conversation.
   */
  public static ArrayList<Message> getConverstaionList(Context mContext, int page, int pagesize) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return new ArrayList<Message>();
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    ArrayList<Message> list = null;
    Cursor c = null;

    try {
      c = db.query("singleChat", null, null,
          null, "jid", null,
          "createtime DESC" + " LIMIT " + pagesize + " OFFSET " + (page - 1));
    } catch (Exception e) {
      return new ArrayList<Message>();
    }
    Log.v(TAG, "MessageMgrImpl get all messages ");
    list = getMessageFromCursorThenCloseIt(c);

    return list;
  }

  /**
   * Looks up the name in grouplist, then in groupbak, by the id as given. Returns "" when nothing
   * is found or the query fails.
   */
  public String getGroupName(String groupid) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return "";
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getReadableDatabase();

    String name = "";

    Cursor c = null;
    try {
      c =
          db.query("grouplist", new String[]{"groupname"}, "groupid = ? ", new String[]{groupid},
              null, null, null);
    } catch (Exception e) {
      return name;
    }

    if (c != null) {
      if (c.getCount() > 0) {
        Log.d(TAG, "count: " + c.getCount());
        c.moveToFirst();
        name = c.getString(c.getColumnIndex("groupname"));
      }
      c.close();
    }
    // c was closed above before being reused for the groupbak lookup. This fallback also runs when
    // grouplist stores an empty name.
    if (TextUtils.isEmpty(name)) {
      c =
          db.query("groupbak", new String[]{"groupname"}, "groupid = ? ", new String[]{groupid},
              null, null, null);
      if (c != null) {
        if (c.getCount() > 0) {
          c.moveToFirst();
          name = c.getString(c.getColumnIndex("groupname"));
        }
        c.close();
      }
    }

    return name;
  }

  /**
   * Upserts the name into groupbak by the id as given. deleteGroup never touches this table, so
   * getGroupName can still find the name of a deleted group.
   */
  public void backupGroupName(String groupid, String groupname) {
    if (IMDatabaseHelper.getInstance(mContext) == null) {
      return;
    }

    SQLiteDatabase db = IMDatabaseHelper.getInstance(mContext).getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("groupid", groupid);
    values.put("groupname", groupname);

    int ret = db.update("groupbak", values, "groupid IN (?)", new String[]{groupid});
    if (ret == 0) {
      db.insert("groupbak", null, values);
    }
  }

  /**
   * Returns an empty collection, not null, when there are no contacts or the helper is missing.
   * Each item copies the stored name and appends USERNS to the user id.
   */
  public Collection<RosterPacket.Item> getContactsForRoster() {
    Collection<RosterPacket.Item> tmp = getContacts();
    Collection<RosterPacket.Item> ret = new ArrayList<RosterPacket.Item>();

    if (tmp != null && tmp.size() > 0) {
      for (RosterPacket.Item i : tmp) {
        RosterPacket.Item item = new RosterPacket.Item(i.getUser() + IMDatabaseUtils.USERNS, i.getName());
        ret.add(item);
      }

      return ret;
    }

    return ret;
  }

  /**
   * Builds the roster form of one stored contact by appending USERNS to its id and keeping its
   * name.
   */
  public RosterPacket.Item getContactForRoster(String jid) {
    RosterPacket.Item tmp = getContact(IMUtils.getUUID(jid));
    RosterPacket.Item item = new RosterPacket.Item(tmp.getUser() + IMDatabaseUtils.USERNS, tmp.getName());
    return item;
  }


  /**
   * These roster wrappers convert the jid and delegate, and each delegate converts it again with
   * IMUtils.getUUID.
   */
  public void addContactForRoster(String jid, String name) {
    addContact(IMUtils.getUUID(jid), name);
  }

  public void removeBuddyRequestForRoster(String jid, boolean bsubscribed) {
    removeBuddyRequest(IMUtils.getUUID(jid), bsubscribed);
  }

  public void removeContactForRoster(String jid) {
    removeContact(IMUtils.getUUID(jid));
  }

  public void addBuddyRequestForRoster(String jid, String name, String status, String message) {
    addBuddyRequest(IMUtils.getUUID(jid), name, status, message);
  }

  public void deleteContactForRoster(String jid) {
    deleteContact(IMUtils.getUUID(jid));
  }
}

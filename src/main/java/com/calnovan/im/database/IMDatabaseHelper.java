package com.calnovan.im.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the IM database of the user of the saved session (one file per user). getInstance returns
 * null while no user is saved; releaseInstance closes it, before a login and on logout.
 */
public class IMDatabaseHelper extends SQLiteOpenHelper {

  private static final int VERSION = 1;

  private static IMDatabaseHelper mInstance = null;

  private IMDatabaseHelper(Context context, String user) {
    super(context, "im_" + user + ".db", null, VERSION);
  }

  public synchronized static IMDatabaseHelper getInstance(Context context) {
    if (mInstance == null) {
      IMDatabaseUtils utils = IMDatabaseUtils.getInstance();
      String user = utils == null ? null : utils.getCurrentUser();
      if (user == null || context == null) {
        return null;
      }
      mInstance = new IMDatabaseHelper(context.getApplicationContext(), user);
    }
    return mInstance;
  }

  public synchronized static void releaseInstance(Context context) {
    if (mInstance != null) {
      mInstance.close();
      mInstance = null;
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE singleChat (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT UNIQUE, isincoming INTEGER,"
        + " jid TEXT, messagebody TEXT, status INTEGER, groupid TEXT, createtime TEXT, messagetype INTEGER,"
        + " localfileurl TEXT, extention TEXT)");
    // The conversation list groups singleChat by jid and takes each group's first row; this index
    // makes that row the newest message.
    db.execSQL("CREATE INDEX singleChat_jid_createtime ON singleChat (jid, createtime DESC)");
    db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, ContactId TEXT, ContactName TEXT)");
    db.execSQL("CREATE TABLE buddyrequest (_id INTEGER PRIMARY KEY AUTOINCREMENT, ContactId TEXT, ContactName TEXT,"
        + " ContactState TEXT, isread INTEGER DEFAULT 0, ContactText TEXT)");
    db.execSQL("CREATE TABLE grouplist (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT, groupname TEXT,"
        + " description TEXT, createtime TEXT, ispublic TEXT, isapproval TEXT, memberlimit INTEGER)");
    db.execSQL("CREATE TABLE groupmembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT, memberid TEXT,"
        + " nickname TEXT, affliation TEXT)");
    db.execSQL("CREATE TABLE groupbak (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT, groupname TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}

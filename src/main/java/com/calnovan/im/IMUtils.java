/*
 * Static helpers shared by the IM client: JID splitting, id and parameter checks that report
 * failures to an XYREASyncTaskCallBack with codes 407 or 415, and small generators for timestamps
 * and resource names. The check methods return false and call onFailed only when a callback is
 * given, so passing null makes them silent.
 */
package com.calnovan.im;

import android.os.RemoteException;
import android.text.TextUtils;

import com.calnovan.imsdk.XYREASyncTaskCallBack;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

public class IMUtils {

	public static String getBareJID(String from) {
		// Drops the resource after the first '/': "u1@host/abcde" gives "u1@host".
		return null == from ? "" : from.split("/")[0];
	}

	public static String getUUID(String from) {
		// Keeps the part before '@' of the bare id, so "u1@host/abcde" gives "u1"; an id without
		// '@' comes back whole.
		return null == from ? "" : getBareJID(from).split("@")[0];
	}
	
	public static boolean isValidUUID(String from){
		
		boolean ret=false;
		
		if(!TextUtils.isEmpty(from)){
			String uuid=getUUID(from);
			// Only the local part's length is compared with UUID_LEN; its characters are not
			// checked.
			if(uuid.length()<=EngineConfiguration.UUID_LEN)
				ret=true;
		}
		return ret;
	}
	
	
	public static boolean isValidUUID(String uuid,XYREASyncTaskCallBack cb){
		boolean ret=isValidUUID(uuid);
		if(!ret&&null!=cb)
			try {
				cb.onFailed(415, "Target ID is Invalid.");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		return ret;
	}
	
	public static boolean isValidAPPID(String appid){
		
		return null!=appid&&(appid.startsWith("P")||appid.startsWith("p")||appid.startsWith("D")||appid.startsWith("d"));
	}
	
	public static boolean assertParamater(String param, int maxLen,
			boolean canNull,XYREASyncTaskCallBack cb,String erroMsgBefordesc) {
		boolean ret = true;
		// A null optional value passes with no length check; an empty string is not null, so for
		// optional values it falls through and passes the length test.
		if(canNull&&null==param)
			ret=true;
		else if (!canNull && TextUtils.isEmpty(param)){
			ret = false;
			if(null!=cb)
				try {
					cb.onFailed(415, erroMsgBefordesc+" [Parameter is NULL]");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
		else if (null != param && param.length() > maxLen)
		{
			ret = false;
			if(null!=cb)
				try {
					cb.onFailed(415, erroMsgBefordesc+"  [Parameter is too long]");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
		
		return ret;
	}

	public static String getCurrentTimeString() {
		// Yields a 14-digit local-time stamp; a new formatter is built per call because
		// SimpleDateFormat is not thread-safe.
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
		Date resultdate = new Date(System.currentTimeMillis());

		return sf.format(resultdate);
	}

	/**
	 * 
	 * @Description: Generate client resource
	 */
	public static String genRandomResource() {
		char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		// Five lowercase letters give 26^5 = 11,881,376 possible resources.
		for (int i = 0; i < 5; i++) {
			char c = chars[random.nextInt(chars.length)];
			sb.append(c);
		}

		return sb.toString();
	}

	public static String getFullID(String id, boolean isGroupMsg) {
		if (null == id)
			return "";
		
		if (isGroupMsg){
			// The suffix test runs on the untrimmed id while the appended form is trimmed, so "g1
			// " becomes "g1" followed by the group suffix.
			return id.endsWith("@group.im.example") ? id
					: new StringBuilder(id.trim()).append(
							"@group.im.example").toString();
		}else
			return id.endsWith("@im.example") ? id
					: new StringBuilder(id.trim()).append(
							"@im.example").toString();
	}
	
	
	
	public static boolean assertConnection(XYREASyncTaskCallBack cb){
		
		boolean ret=true;
		// An open but unauthenticated connection also fails with 407.
		if(null==XYREIMService.xmppConn||!XYREIMService.xmppConn.isAuthenticated()){
			ret=false;
			if(null!=cb)
				try {
					cb.onFailed(407, "No connection.");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
		
		
		return ret;
	}
}

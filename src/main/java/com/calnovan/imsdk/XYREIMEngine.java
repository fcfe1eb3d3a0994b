package com.calnovan.imsdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.calnovan.im.XYREEngineAdapter;
import com.calnovan.im.aidl.IConnectionCallback;
import com.calnovan.imsdk.exception.XYREIMException;

/**
 * IM SDK 入口: binds the engine service (initUCFIMEngie) and hands out its managers; login and
 * logout of the IM user.
 */
public class XYREIMEngine {
    private static final String TAG = "IMSDK";

    private static XYREIMEngine mInstance = new XYREIMEngine();

    private XYREEngineAdapter mAdapter;

    /**
     * 连接状态回调: 0 已登录, 1 连接断开或失败, 3 等待重连.
     */
    public abstract static class ConnectionCallback extends IConnectionCallback.Stub {
    }

    private XYREIMEngine() {
    }

    public static XYREIMEngine getInstance() {
        return mInstance;
    }

    /**
     * Binds the engine service; cb.onSuccess("") once it is bound, onFailed(-1, ...) without a context.
     */
    public void initUCFIMEngie(Context context, XYREASyncTaskCallBack cb) {
        try {
            mAdapter = XYREEngineAdapter.getInstance(context, cb);
        } catch (Exception e) {
            Log.e(TAG, "init engine failed", e);
        }
    }

    public void registerConnectionStatus(ConnectionCallback cb) {
        try {
            mAdapter.getApiStub().registerConnectionStatusCallback(cb);
        } catch (RemoteException e) {
            Log.e(TAG, "register connection callback failed", e);
        }
    }

    public IMessageMgr getMessageMgr() {
        return mAdapter.getMessageMgr();
    }

    public IContactsMgr getContactMgr() {
        return mAdapter.getContactMgr();
    }

    public IGroupMgr getGroupChatMgr() {
        return mAdapter.getGroupChatMgr();
    }

    /**
     * @return the uuid of the logged-in IM user, null when nobody is logged in
     */
    public String getUserId() {
        if (mAdapter == null || mAdapter.getApiStub() == null) {
            return null;
        }
        try {
            return mAdapter.getApiStub().getUserID();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Logs user (the app user's uuid) in; the result comes through cb, which may be null. appid must
     * start with P or D.
     */
    public void login(String appid, String appsecret, String user, String password, XYREASyncTaskCallBack cb) {
        try {
            mAdapter.login(appid, appsecret, user, password, cb);
        } catch (RemoteException e) {
            Log.e(TAG, "login failed", e);
            if (cb != null) {
                try {
                    cb.onFailed(-1, "login failed");
                } catch (RemoteException ignored) {
                }
            }
        }
    }

    public void logout() {
        try {
            mAdapter.logout();
        } catch (RemoteException e) {
            Log.e(TAG, "logout failed", e);
        }
    }

    public void updateGroupAsync(XYREASyncTaskCallBack cb) {
        try {
            mAdapter.updateGroupAsyc(cb);
        } catch (XYREIMException e) {
            Log.e(TAG, "update group failed", e);
        }
    }
}

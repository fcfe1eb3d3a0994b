/*
 * Wraps a bound remote IM engine service in a process-wide singleton that hands out message,
 * contact and group managers. getInstance creates the adapter once, which binds the service; the
 * managers are built in onServiceConnected from the service's binder stub. Three futures run on a
 * small pool and wait on initLock until the static isInitDone flag is set, so the manager getters
 * block until the first connection or disconnection. Account, login, logout, user and group calls
 * forward to the binder stub and report failure when it is not set.
 */
package com.calnovan.im;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.calnovan.im.aidl.IRemoteCallCallback;
import com.calnovan.im.aidl.IXMPPEngine;
import com.calnovan.im.database.IMDatabaseHelper;
import com.calnovan.im.database.IMDatabaseUtils;
import com.calnovan.im.httputils.HttpFileManager;
import com.calnovan.imsdk.IContactsMgr;
import com.calnovan.imsdk.IGroupMgr;
import com.calnovan.imsdk.IMessageMgr;
import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.exception.XYREIMException;

import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class XYREEngineAdapter {

	/**
	 * Single shared adapter; stays null until the first successful getInstance call.
	 */
	private static XYREEngineAdapter mAdapter;
	private static Object			 initLock  = new Object();
	/**
	 * Static and only ever set to true, so once any connection or disconnection has happened,
	 * later waits on initLock return at once.
	 */
	private static boolean 			 isInitDone= false;
	/**
	 * Callbacks from the first getInstance call, kept until the service connects and they can be
	 * told it succeeded.
	 */
	private static HashSet<XYREASyncTaskCallBack> mCallback = new HashSet<XYREASyncTaskCallBack>();
	private IXMPPEngine xmppServiceStub;

    private IMessageMgr    mIMessageMgr;
	private IContactsMgr mIContactsMgr;
	private IGroupMgr    mIGroupMgr;

	private Context mContext;
	
	private XYREEngineAdapter(Context context) {
		mContext = context;
		init();
	}
	//return xyre IMSDK api interface service
	public IXMPPEngine getApiStub(){
		return xmppServiceStub;
	}	
	
	/**
	 * Each call initialises the local database, including repeat calls. On the first call the
	 * callback is queued and answered later from onServiceConnected; on later calls it gets
	 * onSuccess at once. A null application context reports -1 to the callback and then throws.
	 */
	public static synchronized XYREEngineAdapter getInstance(Context context,XYREASyncTaskCallBack cb) throws Exception {
		Context con = context.getApplicationContext();
        if(con == null){
        	cb.onFailed(-1, "Application context is null");
        	throw new Exception("Application context should not be null");
        }
		// init xyre local database 
		IMDatabaseUtils.init(con);
		if (mAdapter == null) {
			mAdapter = new XYREEngineAdapter(context.getApplicationContext());
			mCallback.add(cb);
		}else {
			cb.onSuccess("");
		}
		return mAdapter;
	}

	// each callable blocks until the service connection has created the managers
	Callable<IMessageMgr> messagecallable = new Callable<IMessageMgr>(){

		@Override
		public IMessageMgr call() throws Exception {
			synchronized (initLock) {
				if (!isInitDone) {
					initLock.wait();
				}
			}
			return mIMessageMgr;
		}

	};

	Callable<IContactsMgr> contactcallable = new Callable<IContactsMgr>(){

		@Override
		public IContactsMgr call() throws Exception {
			synchronized (initLock) {
				if (!isInitDone) {
					initLock.wait();
				}
			}
			return mIContactsMgr;
		}

	};

	Callable<IGroupMgr> groupcallable = new Callable<IGroupMgr>(){

		@Override
		public IGroupMgr call() throws Exception {
			synchronized (initLock) {
				if (!isInitDone) {
					initLock.wait();
				}
			}
			return mIGroupMgr;
		}

	};
		
	
	/**
	 * Three threads, one per callable, so all three waits can be pending at the same time.
	 */
	ExecutorService  executor = Executors.newFixedThreadPool(3);

	/**
	 * These field initialisers run before the constructor body calls init(), so waiting starts
	 * before the service is bound.
	 */
	Future<IMessageMgr> messageMgrFuture = executor.submit(messagecallable);
	Future<IContactsMgr> contactMgrFuture= executor.submit(contactcallable);
	Future<IGroupMgr> groupMgrFuture 	 = executor.submit(groupcallable);

	
	private void init(){
		Intent intent = new Intent(mContext,XYREIMService.class);
		mContext.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Runs when the bind completes and builds all three managers on the same stub before waking
	 * the waiters.
	 */
	private ServiceConnection serviceConn= new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			xmppServiceStub = IXMPPEngine.Stub.asInterface(service);
			mIMessageMgr   = new MessageMgrImpl(mContext,mAdapter.getApiStub());
			mIContactsMgr  = new ContactsMgrImpl(mContext, mAdapter.getApiStub());
			mIGroupMgr 	   = new GroupChatMgrImpl(mContext, mAdapter.getApiStub());

			// Submitted again so that getters read the managers from this connection rather than
			// values captured by an earlier run.
			messageMgrFuture = executor.submit(messagecallable);
			contactMgrFuture = executor.submit(contactcallable);
			groupMgrFuture   = executor.submit(groupcallable);
			synchronized (initLock) {
				isInitDone = true;
				initLock.notifyAll();
			}			
			
			for(XYREASyncTaskCallBack cb:mCallback){

				try {					
					cb.onSuccess("");					
				} catch (RemoteException e) {
					e.printStackTrace();
				}	
				
				mCallback.remove(cb);
			}		
			
			// Runs after callbacks are told of success, restoring the saved session into the new
			// connection.
			IMDatabaseUtils.getInstance().restoreSession();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clearing the stub makes assertbinder and createaccount fail, while the notify lets
			// any blocked getter return instead of waiting forever.
			xmppServiceStub = null;
			synchronized (initLock) {
				isInitDone = true;
				initLock.notifyAll();
			}
		}
		
	};
	
	
	public synchronized void releaseInstance(){
	}

	/**
	 * Precondition check for calls that need the bound service: throws XYREIMException when no
	 * stub is present.
	 */
	void assertbinder() throws XYREIMException {
		if (xmppServiceStub!=null){
			return;
		}
		throw new XYREIMException("SDK not be inited successfully");
	}	
	 
	public void createaccount(String appid,String appsecurity,String userid,String fullname,IRemoteCallCallback cb) throws RemoteException{
		if (xmppServiceStub == null) {
			throw new RemoteException();
		}
		xmppServiceStub.createaccount(appid,appsecurity,userid, fullname, cb);
	}
	 
	public void login(String appid,String appsecurity,String userid,String password,IRemoteCallCallback cb) throws RemoteException
	{
		// Input is checked before the binder, so bad input is reported through the callback with
		// code 415 or 414 and no exception, even when unbound.
		if(!IMUtils.isValidAPPID(appid))
		{
			if(cb!=null)
				cb.onFailed(415, "Invalidate appid");
			Log.e("IMSDK", "appid is invalid!");
			return;
		}
		if(!IMUtils.isValidUUID(userid))
		{
			if(cb!=null)
				cb.onFailed(414, "Invalidate User Name");
			Log.e("IMSDK", "userid is invalid!");
			return;
		}
		if (xmppServiceStub == null) {
			throw new RemoteException();
		}
		// Connection status 3 is stored locally before the remote login starts.
		IMDatabaseUtils.getInstance().setConnectionStatus(3);		
		xmppServiceStub.login(appid,appsecurity,userid, password, cb);
	}
	
	public void logout() throws RemoteException {
		// Returns silently when there is no connection, skipping every later step.
		if(!IMUtils.assertConnection(null)){
			return;
		}
		
		//cancel all downloading files
        HttpFileManager.cancelAll();
	
		// Downloads are cancelled first, then the remote logout, then the saved session is cleared
		// with four empty values and the database helper is released.
		xmppServiceStub.logout();
		IMDatabaseUtils.getInstance().saveSession("","","","");
		
        IMDatabaseHelper.releaseInstance(mContext.getApplicationContext());
        
        releaseInstance();
	}
	
	String getUserID() throws XYREIMException {
		assertbinder();
		try {
			return xmppServiceStub.getUserID();
		} catch (RemoteException e) {
			throw new XYREIMException("SDK call exception");
		}
	}

	public void updateGroupAsyc(IRemoteCallCallback cb) throws XYREIMException {
		assertbinder();
		try {
			xmppServiceStub.updateGroupAsyc(cb);
		} catch (RemoteException e) {
			throw new XYREIMException("SDK call exception");
		}
	}

    public synchronized IMessageMgr getMessageMgr() {
    	IMessageMgr messageMgr = null;
    	try {
			// Blocks until the service first connects. The futures are submitted again on each
			// connection, so later calls return the current manager. Any exception yields null.
			messageMgr =messageMgrFuture.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return messageMgr;
    }

    public synchronized IContactsMgr getContactMgr() {
		IContactsMgr contactsMgr = null;
		try {
			// Waits the same way as getMessageMgr; interruption or a failed task gives null.
			contactsMgr = contactMgrFuture.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactsMgr;    	
    
    }

    public synchronized IGroupMgr getGroupChatMgr()
    {
		IGroupMgr groupMgr = null;
		try {
			// Synchronized like the other getters, so one blocked caller also holds up the others
			// on this adapter.
			groupMgr = groupMgrFuture.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupMgr;      	
    }
}

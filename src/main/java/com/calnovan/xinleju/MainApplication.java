/*
 * Sets up the process-wide state when the app starts: logging, config, settings, location,
 * third-party SDKs, the image cache, the database and a download directory, then starts an IM
 * engine asynchronously. The engine's outcome is published three ways: a volatile ready flag, an
 * ImEngineReadyEvent on EventBus (success only) and a static list of EngineListener callbacks. On
 * success a connection callback attaches a local broadcast receiver while the status is 0 and
 * detaches it otherwise. Static accessors expose the singleton, the engine, the current chat user
 * and storage paths. A synchronized list of activities lets callers find one by simple class name
 * or finish every one except P2pMainAct.
 */
package com.calnovan.xinleju;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.androidquery.util.AQUtility;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.calnovan.framework.BaseApplication;
import com.calnovan.framework.database.DatabaseHelper;
import com.calnovan.framework.util.SharedPreferencesUtil;
import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.xinleju.business.p2p.ui.P2pMainAct;
import com.calnovan.xinleju.common.event.ImEngineReadyEvent;
import com.calnovan.xinleju.common.view.im.NotificationReceiver;
import com.calnovan.xinleju.config.ConfigFactory;
import com.calnovan.xinleju.config.IConfig;
import com.calnovan.xinleju.framework.lbs.LBS;
import com.calnovan.xinleju.framework.settings.ISetting;
import com.calnovan.xinleju.framework.settings.SettingFactory;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MainApplication extends BaseApplication {

    private static final String TAG = MainApplication.class.getSimpleName();
    private static MainApplication instance;
    /**
     * Volatile so isEnginReady sees the write made in the init callbacks. It becomes true after
     * either success or failure, so it means init has finished, not that it succeeded.
     */
    private static volatile boolean serviceReady = false;
    private static XYREIMEngine engine;
    /**
     * A copy-on-write list lets notifyListener iterate while addEngineListener adds. A listener
     * added after init has finished receives no callback, so callers should also check
     * isEnginReady.
     */
    private static List<EngineListener> listeners = new CopyOnWriteArrayList<EngineListener>();

    /**
     * Starts as an empty string rather than null, so getCurChatUser never returns null unless null
     * is set.
     */
    private static String curChatUser = "";

    private IConfig config;

    private ISetting setting;
    private Tencent mTencent;
    private IWXAPI wxapi;

    @Override
    public void onCreate() {
        // Assigned first so getInstance works for any code reached during the rest of onCreate.
        instance = this;

        DebugLog.registerUncaughtExceptionHandler(this);
        config = ConfigFactory.newInstance();

        Environment.getInstance().init(this);
        setting = SettingFactory.newInstance(this, "xyre");
        // LBS receives the Environment and setting objects, so both must be initialised on the
        // lines above first.
        LBS.getInstance().init(this, Environment.getInstance(), setting);

        super.onCreate();
        SDKInitializer.initialize(this);
        mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", this);
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxapi.registerApp("YOUR_WX_APP_ID");

        File cacheDir = StorageUtils.getCacheDirectory(this);
        // getYidumiDataDir also creates its directory as a side effect.
        File storeImage = new File(cacheDir, getYidumiDataDir());
        ImageLoadUtil.configImageLoader(this, storeImage);

        DatabaseHelper.setDatabaseParameter("default.db", 1, "");
        // An exception in any step below is logged, and the remaining steps are skipped. For
        // example, if engine init throws, the download directory and token keep their previous
        // values.
        try {
            initImEngine();
            // Example: if getMyDir returns "/sdcard/app", the candidate is "/sdcard/app/xyredl".
            // It is only checked, never created, so a missing folder falls back to
            // yidumiStorageDir.
            GlobalConstants.DefaultDownloadDirectory = Environment.getInstance().getMyDir() + "/xyredl";
            if (GlobalConstants.DefaultDownloadDirectory != null
                    && !(new File(GlobalConstants.DefaultDownloadDirectory)).exists()) {
                GlobalConstants.DefaultDownloadDirectory = yidumiStorageDir();
            }

            // Yields "" when no token has been stored under "common".
            GlobalConstants.token = SharedPreferencesUtil.getString("common", "token", "");

        } catch (Exception e) {
            DebugLog.e(TAG, "", e);
        }

    }

    private void initImEngine() {
        // One receiver instance is shared by every status change, so register and unregister
        // always act on the same object.
        final NotificationReceiver receiver = new NotificationReceiver();
        engine = XYREIMEngine.getInstance();
        // Returns before init completes; the outcome arrives later through onSuccess or onFailed.
        engine.initUCFIMEngie(this, new XYREASyncTaskCallBack() {
            @Override
            public void onProgress(int progress) throws RemoteException {
                DebugLog.e("zbl", "init XYREIMEngine onProgress arg = " + progress);
            }

            @Override
            public void onSuccess(String ret) throws RemoteException {
                XYREIMEngine.ConnectionCallback cb = new XYREIMEngine.ConnectionCallback() {
                    @Override
                    public void onConnectionStatusChange(int status, String reason) throws RemoteException {
                        // status 0: connected, listen for IM broadcasts; otherwise stop listening
                        if (status == 0) {
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MainApplication.this);
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction("com.calnovan.im.newmessage");
                            intentFilter.addAction("com.calnovan.im.contactschange");
                            intentFilter.addAction("com.calnovan.im.buddyrequest");
                            intentFilter.addAction("com.calnovan.im.groupinfo");
                            // Runs on each status-0 notification, so the same receiver may be
                            // registered again after reconnects.
                            localBroadcastManager.registerReceiver(receiver, intentFilter);
                        } else {
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MainApplication.this);
                            localBroadcastManager.unregisterReceiver(receiver);
                        }
                        DebugLog.e("zbl", "onConnectionStatusChange - status = " + status + ", reason = " + reason);
                    }
                };
                // Listeners and EventBus subscribers are told before serviceReady is set and
                // before the connection callback is registered. Code reacting to ready may still
                // read isEnginReady as false.
                notifyListener(true);
                serviceReady = true;
                engine.registerConnectionStatus(cb);

            }

            @Override
            public void onFailed(int errCode, String desc) throws RemoteException {
                // Set to true on failure too, which lets waiting code stop waiting.
                serviceReady = true;
                notifyListener(false);
                DebugLog.e("zbl", "init XYREIMEngine failed - errorcode = " + errCode + ", reason = " + desc);
            }
        });
    }

    public static boolean canStopApplication() {
        return true;
    }

    public static boolean isEnginReady() {
        return serviceReady;
    }

    /**
     * Only success posts ImEngineReadyEvent. Every registered listener gets exactly one of ready
     * or failure per call.
     */
    public void notifyListener(boolean isReady) {
        if (isReady) {
            EventBus.getDefault().post(new ImEngineReadyEvent());
        }

        for (EngineListener l : listeners) {
            if (isReady) {
                l.ready();
            } else {
                l.failure();
            }
        }
    }

    public static XYREIMEngine getEngine() {
        return engine;
    }

    public static void addEngineListener(EngineListener listener) {
        listeners.add(listener);
    }

    public static interface EngineListener {
        public void ready();

        public void failure();
    }

    public static String getCurChatUser() {
        return curChatUser;
    }

    public static void setCurChatUser(String curChatUser) {
        MainApplication.curChatUser = curChatUser;
    }

    public static boolean existSDcard() {
        // True only for the MEDIA_MOUNTED state; read-only or removed storage counts as absent.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * &nbsp;&nbsp; 注意后面不带文件分隔符<br>
     * 返回到yidumi项目存放文件的目录
     */
    public static String getYidumiDataDir() {
        // Takes the parent of the app's files directory and appends "xyre". For example,
        // "/data/data/pkg/files" gives "/data/data/pkg/xyre". The folder is created if missing,
        // and the result of mkdirs is not checked.
        File f = AQUtility.getContext().getFilesDir();
        File fileRoot = new File(f.getParent() + "/" + "xyre");
        if (!fileRoot.exists())
            fileRoot.mkdirs();
        return fileRoot.getAbsolutePath();
    }

    public static String yidumiStorageDir() {
        String result;
        boolean icSDExist = existSDcard();
        if (icSDExist) {
            // With storage mounted, the result is the external storage root plus "/xyre";
            // otherwise it falls back to the internal path from getYidumiDataDir.
            File fileRoot = new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/" + "xyre");
            if (!fileRoot.exists())
                fileRoot.mkdirs();
            result = fileRoot.getAbsolutePath();
        } else {
            result = getYidumiDataDir();
        }
        return result;
    }

    /**
     * Every access below holds the application's monitor, so adds, lookups and removals from
     * different threads do not interleave.
     */
    private List<Activity> activityList = new ArrayList<Activity>();

    /**
     * 保存对应用中的所有Activity实例的引用，实行统一操作
     */

    public void addActivity(Activity activity) {
        try {
            synchronized (MainApplication.this) {
                // A duplicate add is ignored, so each activity appears at most once.
                if (!activityList.contains(activity)) {
                    activityList.add(activity);
                }

            }
        } catch (Exception e) {

            DebugLog.e(TAG, "addActivity()", e);
        }
    }

    /**
     * Returns the first activity whose simple class name matches, or null if none matches. A null
     * simpleName throws before any comparison.
     */
    public Activity getActivity(String simpleName) {
        synchronized (MainApplication.this) {
            Activity activity = null;
            if (activityList != null && activityList.size() > 0) {
                for (Activity a : activityList) {
                    if (simpleName.equals(a.getClass().getSimpleName())) {
                        activity = a;
                        break;
                    }
                }
            }
            return activity;
        }
    }

    //使用某个Activity之后回到主页面
    public void goToMain() {
        synchronized (MainApplication.this) {
            if (activityList != null && activityList.size() > 0) {
                for (Activity a : activityList) {
                    // The match is by simple name, so only activities named P2pMainAct survive.
                    // finish only requests closing; entries stay in the list until removeActivity
                    // is called for them.
                    if (!P2pMainAct.class.getSimpleName().equals(a.getClass().getSimpleName())) {
                        a.finish();
                    }
                }
            }
        }
    }

    /**
     * Removes the activity if it is present, then calls System.gc after the lock is released.
     */
    public void removeActivity(Activity activity) {
        synchronized (MainApplication.this) {
            if (!activityList.isEmpty()) {
                if (activityList.contains(activity)) {
                    activityList.remove(activity);
                }
            }
        }
        System.gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the image loader's memory cache is cleared here.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * This and the getters below return null if called before onCreate has assigned the fields.
     */
    public Tencent getTencent() {
        return mTencent;
    }

    public IWXAPI getWxapi() {
        return wxapi;
    }

    public IConfig getConfig() {
        return config;
    }

    public ISetting getSetting() {
        return setting;
    }

}

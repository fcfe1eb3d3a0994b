/*
 * Checks the server for a newer app version, offers it in an UpdateDialog and installs the new
 * APK. checkUpdate and forceUpdate both fetch UpdateInfo through UpdateRequest, test it with
 * hasNewVersion and pass the data to showUpdateDialog. The update button first tries a file left
 * from an earlier download and installs it when its version name matches the server's and its
 * signing certificates match the installed app. Otherwise downloadApk fetches a fresh copy,
 * reports progress and errors back to the dialog, and installs only after the same signature
 * check.
 */
package com.calnovan.xinleju.business.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.LauncherManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 移动端版本管理
 */
public final class UpdateManager {

    static final String TAG = UpdateManager.class.getSimpleName();
    private static final String FILENAME = "updata.apk";

    private UpdateManager() {
    }

    /**
     * Interactive check. It shows a progress dialog while waiting, then either opens a dismissible
     * update dialog or shows a toast. A null result, as from a failed request, also ends in the
     * toast.
     */
    public static void checkUpdate(final Activity activity) {
        DebugLog.d(TAG, "checkUpdate()");
        final ProgressDialog progressDialog = Request.getProgressDialog(activity, "\u83b7\u53d6\u4e2d");
        UpdateRequest.requestUpdateInfo(activity, new AjaxCallback<UpdateInfo>() {
            @Override
            public void callback(String url, UpdateInfo updateInfo, AjaxStatus status) {
                super.callback(url, updateInfo, status);
                DebugLog.d(TAG, "requestUpdateInfo callback() updateInfo = " + updateInfo);

                // Closed before the result is judged, so it goes away whether or not an update is
                // found.
                progressDialog.dismiss();

                if (hasNewVersion(updateInfo)) {
                    showUpdateDialog(activity, updateInfo.getData(), true);
                } else {
                    CustomToast.makeText(activity, "\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c", 2000).show();
                }
            }
        });
    }

    /**
     * Silent check: nothing is shown unless a newer version exists. The dialog can be dismissed by
     * back or an outside touch only when update_type is 1, and any other value disables both.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static void forceUpdate(final Activity activity) {
        DebugLog.d(TAG, "forceUpdate()");
        UpdateRequest.requestUpdateInfo(activity, new AjaxCallback<UpdateInfo>() {
            @Override
            public void callback(String url, UpdateInfo updateInfo, AjaxStatus status) {
                super.callback(url, updateInfo, status);
                DebugLog.d(TAG, "requestUpdateInfo callback() updateInfo = " + updateInfo);

                // The reply arrives later, so the activity may already be gone, and a dialog must
                // not be shown on a finishing activity.
                if (activity != null && !activity.isFinishing()) {
                    if (hasNewVersion(updateInfo)) {
                        UpdateInfo.DataEntity dataEntity = updateInfo.getData();
                        showUpdateDialog(activity, dataEntity, dataEntity.getUpdate_type() == 1);
                    }
                }
            }
        });
    }

    /**
     * Compares only the first two dot-separated parts as integers, major part first. Further parts
     * are ignored, and a part that is not a number counts as 0. Server 2.3.0 against local 2.2.9
     * gives 2 = 2 and 3 > 2, so true, while 2.3.1 against 2.3.0 gives false. A null reply, missing
     * data, an empty version, or fewer than two parts on either side also gives false.
     */
    private static boolean hasNewVersion(UpdateInfo updateInfo) {
        DebugLog.d(TAG, "hasNewVersion()");
        boolean hasNewVersion = false;
        if (updateInfo == null) {
            DebugLog.d(TAG, "hasNewVersion() updateInfo == null");
        } else {
            UpdateInfo.DataEntity dataEntity = updateInfo.getData();
            if (dataEntity == null) {
                DebugLog.d(TAG, "hasNewVersion() dataEntity == null");
            } else {
                String versionName = dataEntity.getV_num();
                if (TextUtils.isEmpty(versionName)) {
                    DebugLog.d(TAG, "hasNewVersion() versionName is empty");
                } else {
                    String[] serverSubV = versionName.split("\\.");
                    if (serverSubV == null || serverSubV.length < 2) {
                        DebugLog.d(TAG, "hasNewVersion() serverSubV = " + serverSubV);
                    } else {
                        String versionNameS = Environment.getInstance().getMyVersionName();
                        String[] localSubV = versionNameS.split("\\.");
                        if (localSubV == null || localSubV.length < 2) {
                            DebugLog.d(TAG, "hasNewVersion() localSubV = " + localSubV);
                        } else {
                            int serverA = 0;
                            try {
                                serverA = Integer.parseInt(serverSubV[0]);
                            } catch (Exception e) {
                                DebugLog.e(TAG, "", e);
                            }
                            //noinspection TryWithIdenticalCatches
                            int serverB = 0;
                            try {
                                serverB = Integer.parseInt(serverSubV[1]);
                            } catch (Exception e) {
                                DebugLog.e(TAG, "", e);
                            }
                            int localA = 0;
                            try {
                                localA = Integer.parseInt(localSubV[0]);
                            } catch (Exception e) {
                                DebugLog.e(TAG, "", e);
                            }
                            //noinspection TryWithIdenticalCatches
                            int localB = 0;
                            try {
                                localB = Integer.parseInt(localSubV[1]);
                            } catch (Exception e) {
                                DebugLog.e(TAG, "", e);
                            }

                            if (serverA > localA) {
                                hasNewVersion = true;
                            } else if (serverA == localA && serverB > localB) {
                                hasNewVersion = true;
                            }
                        }
                    }
                }
            }
        }

        return hasNewVersion;
    }

    /**
     * Builds the message from the server version and, when present, the change log, then wires the
     * update button.
     */
    private static void showUpdateDialog(final Activity activity, final UpdateInfo.DataEntity dataEntity, boolean
            cancelable) {
        DebugLog.d(TAG, "showUpdateDialog() dataEntity = " + dataEntity + ", cancelable = " + cancelable);
        String serverVersion = dataEntity.getV_num();
        String message = "\u6709\u66f4\u65b0\u7248\u672c\uff1aV" + serverVersion;
        String changeLog = dataEntity.getLog();
        if (!TextUtils.isEmpty(changeLog)) {
            message += "\n\u66f4\u65b0\u5185\u5bb9\uff1a\n" + changeLog;
        }

        final UpdateDialog updateDialog = new UpdateDialog(activity);
        updateDialog.setMessage(message);
        // The cancelable flag governs both the back key and touches outside the window.
        updateDialog.setCancelable(cancelable);
        updateDialog.setCanceledOnTouchOutside(cancelable);
        updateDialog.setUpdateBtnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, @SuppressWarnings("UnusedParameters") int which) {
                File updateFile = getUpdateAPKFile();
                // A file left from an earlier download is installed directly only if its version
                // name equals the server's and its signatures match. A stale, foreign or
                // unreadable file falls through to a new download.
                if (updateFile.exists()) {
                    String apkVersionName = getAPKFileVersionName(activity, updateFile);
                    if (!TextUtils.isEmpty(apkVersionName) && apkVersionName.equals(dataEntity.getV_num())
                            && hasSameSignature(activity, updateFile)) {
                        updateDialog.dismiss();
                        LauncherManager.installAPK(activity, updateFile);
                        return;
                    }
                }
                downloadApk(activity, updateFile, dataEntity, updateDialog);
            }
        });
        updateDialog.show(android.view.Gravity.CENTER, 0, 0);
    }

    private static void downloadApk(final Context context, final File desFile, UpdateInfo.DataEntity dataEntity,
                                    final UpdateDialog dialog) {
        DebugLog.d(TAG, "downloadApk()");
        // Deleting first ensures the file checked afterwards comes from this download.
        desFile.delete();
        UpdateRequest.asyncDownload(dataEntity.getUpdate_url(), desFile.getAbsolutePath(), new
                RequestCallBack<File>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        if (dialog.isShowing()) {
                            // Long arithmetic keeps current * 100 from overflowing. For example,
                            // 512000 of 2048000 bytes gives 25.
                            dialog.setProgress((int) (current * 100 / total));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // A file not signed like the installed app, or not from this package, is
                        // deleted and reported as a download error instead of being installed.
                        if (!hasSameSignature(context, desFile)) {
                            desFile.delete();
                            if (dialog.isShowing()) {
                                dialog.setError("\u4e0b\u8f7d\u51fa\u9519\u4e86");
                            }
                            return;
                        }
                        LauncherManager.installAPK(context, desFile);
                        // The dismiss is posted to the main looper so it runs on the UI thread,
                        // whichever thread calls onSuccess.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(HttpException e, final String reason) {
                        DebugLog.e(TAG, "" + reason, e);
                        // This reason is treated as a completed download. onSuccess ignores its
                        // argument and works from desFile alone.
                        if ("maybe the file has downloaded completely".equals(reason)) {
                            onSuccess(null);
                        } else {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog.isShowing()) {
                                        String message = "\u4e0b\u8f7d\u51fa\u9519\u4e86";
                                        // A Not Found reason gets a separate message from other
                                        // failures.
                                        if ("Not Found".equals(reason)) {
                                            message = "\u4e0b\u8f7d\u5730\u5740\u5df2\u7ecf\u5931\u6548";
                                        }
                                        dialog.setError(message);
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Creates the update folder under the SD path if needed and returns updata.apk inside it,
     * which may not exist yet.
     */
    private static File getUpdateAPKFile() {
        File file = new File(Environment.getInstance().getSDPath() + "/update/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, FILENAME);
    }

    /**
     * True only when the archive parses, belongs to this app's package and its set of signatures
     * equals the installed app's. The order of the signatures does not matter. Any missing data or
     * any exception gives false.
     */
    private static boolean hasSameSignature(Context context, File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            DebugLog.e(TAG, "hasSameSignature()", e);
            return false;
        }
    }

    /**
     * Returns the archive's versionName, or an empty string when the file cannot be parsed, which
     * the caller treats as no match.
     */
    private static String getAPKFileVersionName(Context context, File updateFile) {
        String apkVersionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(updateFile.getAbsolutePath(), 0);
            apkVersionName = pi.versionName;
        } catch (Exception e) {
            DebugLog.e(TAG, "getAPKFileVersionCode()", e);
        }

        return apkVersionName;
    }

}

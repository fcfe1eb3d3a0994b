package com.calnovan.imsdk;

import com.calnovan.im.aidl.IRemoteCallCallback;

/**
 * 异步调用回调: onSuccess(result), onFailed(code, reason), onProgress(percent); handed to the engine
 * as its IRemoteCallCallback.
 */
public abstract class XYREASyncTaskCallBack extends IRemoteCallCallback.Stub {
}

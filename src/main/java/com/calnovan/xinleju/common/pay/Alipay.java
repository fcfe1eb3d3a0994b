/*
 * Starts an Alipay payment on a new background thread and delivers the SDK's result string back on
 * the main thread. pay builds a PayTask for the activity, gets its result and sends it as an
 * SDK_PAY_FLAG message to a fresh AlipayHandler bound to the main looper. The handler wraps the
 * string in PayResult, posts that on the default EventBus, then shows a toast chosen by the result
 * status, but only while the activity is still reachable and not finishing.
 */
package com.calnovan.xinleju.common.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calnovan.xinleju.common.pay.alipay.PayResult;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public final class Alipay {

    private static final int SDK_PAY_FLAG = 0x1;
    private static final int SDK_CHECK_FLAG = 0x2;

    /**
     * Returns at once; the outcome arrives later through EventBus and a toast, never as a return
     * value.
     */
    public void pay(final Activity activity, final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo);

                // Each call gets its own handler; the message carries the raw result string in
                // obj, which handleMessage casts back to String.
                Message.obtain(new AlipayHandler(activity), SDK_PAY_FLAG, result).sendToTarget();
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final class AlipayHandler extends Handler {

        /**
         * Held weakly so a queued result message does not keep a closed activity reachable; get()
         * may then return null.
         */
        private WeakReference<Activity> activityWR;

        private AlipayHandler(Activity activity) {
            super(Looper.getMainLooper());
            activityWR = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    // Posted before the status check, so subscribers receive every result, success
                    // or not.
                    EventBus.getDefault().post(payResult);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Status "9000" shows the success toast, "8000" the pending-confirmation
                    // toast, and any other value, null included, the failure toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Activity activity = activityWR.get();
                        if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Activity activity = activityWR.get();
                        if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Activity activity = activityWR.get();
                        if (activity != null && !activity.isFinishing()) {
                            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case SDK_CHECK_FLAG:
                    Activity activity = activityWR.get();
                    if (activity != null && !activity.isFinishing()) {
                        Toast.makeText(activity, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

}

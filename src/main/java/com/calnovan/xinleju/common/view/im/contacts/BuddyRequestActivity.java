/*
 * On the load path, LoadRequestTask fetches every invitation in the background and marks them all
 * read. It then looks up display names for requests that have none, and finally fills listData,
 * which the adapter reads. On the answer path, a row's accept or reject button shows the progress
 * dialog and posts the contact id to BGHandler on a HandlerThread. BGHandler calls the contact
 * manager; its callbacks start a reload and send a result code to UIHandler on the main looper,
 * which dismisses the dialog and shows a toast. A new LoadRequestTask is created for each reload,
 * and the current one is kept in loadTask.
 */
package com.calnovan.xinleju.common.view.im.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.BuddyRequest;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.AccountRequest;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.account.entity.UserInfoLstResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists friend requests from the IM contact manager and lets the user accept or reject received
 * ones. It reloads whenever a "com.calnovan.im.buddyrequest" local broadcast arrives.
 */
public class BuddyRequestActivity extends Activity implements OnClickListener {
    private ImageView back;
    private XYREIMEngine engine;
    /**
     * Hosts bgHandler so contact-manager accept and decline calls run off the main thread;
     * onDestroy quits it.
     */
    private HandlerThread handlerThread;
    private Handler bgHandler;
    /**
     * Carries accept and reject outcomes from the contact-manager callbacks back to the main
     * looper.
     */
    private Handler uiHandler;
    private LoadRequestTask loadTask;
    private ListView listView;
    private Button add;
    /**
     * ACCETP and REJECT go to bgHandler with the contact id in obj; the four outcome codes go to
     * uiHandler.
     */
    private static final int ACCETP_FAILURE = 5;
    private static final int REJECT_FAILURE = 6;
    private static final int ACCETP = 1;
    private static final int REJECT = 2;
    private static final int ACCETP_SUCCESS = 3;
    private static final int REJECT_SUCCESS = 4;

    /**
     * Starts empty so the adapter's getCount works before the first load finishes.
     */
    private List<BuddyRequest> listData = new ArrayList<BuddyRequest>();

    private ListAdapter adapter;
    private DataChangeListener listener;
    /**
     * Shown on each accept or reject click; any uiHandler message or onDestroy dismisses it.
     */
    private ProgressDialog dialog;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_buddy_request);
        back = (ImageView) findViewById(R.id.contacts_add_from_phone_back);
        back.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.contacts_listview);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        add = (Button) findViewById(R.id.contacts_add);
        add.setVisibility(View.VISIBLE);
        add.setOnClickListener(this);
        handlerThread = new HandlerThread("Request");
        // The thread must be started before getLooper, which waits for its looper to exist.
        handlerThread.start();
        bgHandler = new BGHandler(handlerThread.getLooper());
        uiHandler = new UIHandler(getMainLooper());
        engine = XYREIMEngine.getInstance();
        loadTask = new LoadRequestTask();
        // First load; later loads come from broadcasts, from accept or decline success, or from
        // onActivityResult.
        loadTask.execute();

        listener = new DataChangeListener();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calnovan.im.buddyrequest");
        lbm.registerReceiver(listener, filter);
        dialog = new ProgressDialog(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(listener);
        dialog.dismiss();
        // Quitting the looper drops any accept or reject messages still queued on the background
        // thread.
        handlerThread.quit();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contacts_add_from_phone_back:
                onBackPressed();
                break;
            case R.id.contacts_add:
                startActivity(new Intent(this, AddFriendActivity.class));
                break;
        default:

            break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of exactly 1 triggers a reload.
        if (resultCode == 1) {
            loadTask = new LoadRequestTask();
            loadTask.execute();
        }
    }

    private class DataChangeListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A fresh task is created each time because an AsyncTask instance can only be executed
            // once.
            loadTask = new LoadRequestTask();
            loadTask.execute();
        }
    }

    private class BGHandler extends Handler {
        public BGHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ACCETP:
                    // msg.obj is the contact id string the row's accept button put in the message.
                    engine.getContactMgr().acceptContactInvite(msg.obj.toString(), new XYREASyncTaskCallBack() {

                        @Override
                        public void onSuccess(String s) throws RemoteException {

                            // Reloading after success refreshes the accepted request's status in
                            // the list.
                            loadTask = new LoadRequestTask();
                            loadTask.execute();

                            uiHandler.sendEmptyMessage(ACCETP_SUCCESS);
                            // Tell the contact list to refresh
                            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(BuddyRequestActivity.this);
                            // Other local receivers listening for "contacts_update" get this.
                            lbm.sendBroadcast(new Intent("contacts_update"));
                        }

                        @Override
                        public void onProgress(int i) throws RemoteException {

                        }

                        @Override
                        public void onFailed(int errorCode, String s) throws RemoteException {

                            uiHandler.sendEmptyMessage(ACCETP_FAILURE);

                        }
                    });
                    break;
                case REJECT:
                    // Declines with an empty reason string.
                    engine.getContactMgr().declineContactInvite(msg.obj.toString(), "", new XYREASyncTaskCallBack() {

                        @Override
                        public void onSuccess(String s) throws RemoteException {

                            loadTask = new LoadRequestTask();
                            loadTask.execute();
                            uiHandler.sendEmptyMessage(REJECT_SUCCESS);
                        }

                        @Override
                        public void onProgress(int i) throws RemoteException {

                        }

                        @Override
                        public void onFailed(int errorCode, String s) throws RemoteException {

                            uiHandler.sendEmptyMessage(REJECT_FAILURE);


                        }
                    });
                    break;

                default:
                    break;
            }
        }
    }

    private class LoadRequestTask extends
            AsyncTask<Void, Void, List<BuddyRequest>> {
        @Override
        protected List<BuddyRequest> doInBackground(Void... params) {
            // Runs on a background thread; the manager may return null, which reaches
            // onPostExecute unchanged.
            List<BuddyRequest> data = engine.getContactMgr()
                    .getAllContactInvitations();
            if (data != null) {
                String[] unreadID = new String[data.size()];
                // Collects every request's contact id so all of them are marked read in one call,
                // e.g. three requests give an array of three ids.
                for (int i = 0; i < data.size(); i++) {
                    unreadID[i] = data.get(i).getContactId();
                }
                engine.getContactMgr().markRequestAsRead(unreadID);
                return data;
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<BuddyRequest> result) {
            super.onPostExecute(result);
            if (result != null) {
                // Joins the ids of requests with no contact name by commas, e.g. nameless ids a
                // and b give "a,b"; named requests are left out of the lookup.
                StringBuilder sb = new StringBuilder();
                for (BuddyRequest br : result) {
                    if (TextUtils.isEmpty(br.getContactName())) {
                        if (sb.length()>0) {
                            sb.append(",");
                        }
                        sb.append(br.getContactId());
                    }
                }
                if (sb.length()>0) {
                    // Holds this result until the asynchronous lookup answers; a later load that
                    // also needs names overwrites it.
                    tmplistData = result;
                    AccountRequest.getUserList(BuddyRequestActivity.this, sb.toString(),
                            new AjaxCallback<UserInfoLstResponse>() {
                                @Override
                                public void callback(String url, UserInfoLstResponse object, AjaxStatus status) {
                                    // On a failed lookup a toast shows, and the requests are
                                    // listed without the looked-up names.
                                    if (object == null || object.user_list == null) {
                                        CommonUtil.toast(Toast.LENGTH_SHORT, "查找好友失败！");
                                        listData.clear();
                                        listData.addAll(tmplistData);
                                        adapter.notifyDataSetChanged();
                                        return;
                                    }

                                    List<UserInfo> user_list = object.user_list;
                                    for (UserInfo userInfo : user_list) {
                                        for (BuddyRequest br : tmplistData) {
                                            // Ids match uuids without regard to case; each
                                            // matching request takes the nickname, or the username
                                            // when the nickname is empty.
                                            if (br.getContactId().equalsIgnoreCase(userInfo.uuid)) {
                                                br.setContactName(!TextUtils.isEmpty(
                                                        userInfo.nickname) ?
                                                        userInfo.nickname :
                                                        userInfo.username);
                                            }
                                        }

                                        // Every user the lookup returns is stored through
                                        // ContactsView.setImUserInfo, even when no request matched
                                        // it.
                                        ContactsView.setImUserInfo(userInfo);
                                        Log.e("zbl",
                                                "setImUserInfo " + userInfo.uuid + " phone=" + userInfo.phone_number + " nick=" +userInfo.nickname);

                                    }
                                    listData.clear();
                                    listData.addAll(tmplistData);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    // Returning here leaves the list update to the lookup callback, so the list
                    // keeps its old content until that answer comes.
                    return;
                }
                // No names were missing, so the result replaces listData directly; the adapter
                // reads the field each time and so sees the new list.
                listData.clear();
                listData = result;
                adapter.notifyDataSetChanged();
            } else {
                // Keep an empty list so the adapter never sees null
                listData.clear();
                adapter.notifyDataSetChanged();
            }
        }

        private void getUserList() {
        }

        ;
    }

    private List<BuddyRequest> tmplistData;
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public BuddyRequest getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BuddyRequest mContent = listData.get(position);

            ViewHolder viewHolder;
            // A new row inflates its views once and keeps them in a ViewHolder tag; recycled rows
            // reuse it.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(BuddyRequestActivity.this)
                        .inflate(R.layout.im_contacts_list_item, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.contacts_item_name);
                viewHolder.accpet = (Button) convertView.findViewById(R.id.contacts_item_accept);
                viewHolder.reject = (Button) convertView.findViewById(R.id.contacts_item_reject);
                viewHolder.textTips = (TextView) convertView.findViewById(R.id.contacts_item_accepted);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows without a name show the contact id, e.g. while the name lookup has not answered
            // or failed.
            if (TextUtils.isEmpty(mContent.getContactName())) {
                viewHolder.name.setText(mContent.getContactId());
            } else {
                viewHolder.name.setText(mContent.getContactName());
            }
            // 1: sent and waiting, 3: received and awaiting an answer
            if (mContent.getStatus() == 1) {
                viewHolder.textTips.setVisibility(View.VISIBLE);
                viewHolder.textTips.setText(R.string.contacts_add_waiting_authorize);
                viewHolder.accpet.setVisibility(View.GONE);
                viewHolder.reject.setVisibility(View.GONE);

            } else if (mContent.getStatus() == 3) {
                viewHolder.textTips.setVisibility(View.GONE);
                viewHolder.accpet.setVisibility(View.VISIBLE);
                viewHolder.reject.setVisibility(View.VISIBLE);
            } else {
                // Any status other than 1 or 3 shows the rejected text and hides both buttons.
                viewHolder.textTips.setVisibility(View.VISIBLE);
                viewHolder.textTips.setText(R.string.contacts_add_friend_reject);
                viewHolder.accpet.setVisibility(View.GONE);
                viewHolder.reject.setVisibility(View.GONE);
            }
            // Listeners are set again on each bind so a recycled row posts the id of the request
            // it now shows, not of an earlier one.
            viewHolder.accpet.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                    // sendToTarget queues the message on bgHandler, so the contact-manager call
                    // runs on the HandlerThread.
                    Message.obtain(bgHandler, ACCETP, mContent.getContactId()).sendToTarget();
                }
            });
            viewHolder.reject.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                    Message.obtain(bgHandler, REJECT, mContent.getContactId()).sendToTarget();
                }
            });
            return convertView;
        }

        final class ViewHolder {
            TextView name;
            Button accpet;
            Button reject;
            TextView textTips;
        }
    }

    private class UIHandler extends Handler {
        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed for every message, even one with an unknown code.
            dialog.dismiss();
            switch (msg.what) {
                // Each outcome code maps to its own short toast; unknown codes show nothing.
                case ACCETP_SUCCESS:
                    Toast.makeText(BuddyRequestActivity.this, "添加成功", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case REJECT_SUCCESS:
                    Toast.makeText(BuddyRequestActivity.this, "拒绝成功", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case ACCETP_FAILURE:

                    Toast.makeText(BuddyRequestActivity.this, "添加失败", Toast.LENGTH_SHORT)
                            .show();

                    break;
                case REJECT_FAILURE:

                    Toast.makeText(BuddyRequestActivity.this, "拒绝失败", Toast.LENGTH_SHORT)
                            .show();

                    break;

                default:
                    break;
            }
        }
    }

}

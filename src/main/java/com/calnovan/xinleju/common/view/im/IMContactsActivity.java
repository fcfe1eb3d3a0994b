/*
 * Shows the friends list: it builds a titled header whose back arrow finishes the screen, and adds
 * a ContactsView into the list container. The list reloads when IndexActivity.imContactsChange is
 * set on resume, or when an ImNewFriendsEvent arrives, and either path clears the flag.
 */
package com.calnovan.xinleju.common.view.im;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.event.ImNewFriendsEvent;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.view.im.contacts.ContactsView;

import de.greenrobot.event.EventBus;

/**
 * 我的好友
 */
public class IMContactsActivity extends Activity {

  private static final String TAG = IMContactsActivity.class.getSimpleName();
  private AQuery aq;
  private ContactsView mContactsView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.im_contacts_main);
    this.aq = new AQuery(this);

    // Registered here and unregistered in onDestroy, so events reach the activity only between
    // creation and destruction.
    EventBus.getDefault().register(this);

    HeaderUtils headerUtils = new HeaderUtils(this.aq, "我的好友");

    headerUtils.setLeftImage(R.drawable.back, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        IMContactsActivity.this.finish();
      }

    });

    ViewGroup vg = (ViewGroup) aq.id(R.id.im_contacts_list_layout).getView();
    mContactsView = new ContactsView(this);

    vg.addView(mContactsView);

  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (IndexActivity.imContactsChange) {
      mContactsView.dataChanged();
      IndexActivity.imContactsChange = false;
    }
  }

  /**
   * EventBus calls this on the main thread, so the view can be updated directly; clearing the flag
   * stops the next onResume from reloading again.
   */
  public void onEventMainThread(ImNewFriendsEvent event) {
    Log.i(TAG, "onEventMainThread " + event);
    mContactsView.dataChanged();
    IndexActivity.imContactsChange = false;
  }

}

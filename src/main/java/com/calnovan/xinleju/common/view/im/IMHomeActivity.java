/*
 * Hosts the message list as a ChatView and routes its buttons to the add-friend, neighbour and
 * friend-request screens, plus a drop-down menu leading to invite, add-friend and contacts. The
 * list reloads on resume when IndexActivity's message-change flag is set, or at once when an
 * ImNewMessagesEvent arrives while this screen is in the foreground; both paths clear the flag.
 * initView must run before initData, which uses the views it finds.
 */
package com.calnovan.xinleju.common.view.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.event.ImNewMessagesEvent;
import com.calnovan.xinleju.common.utils.DensityUtil;
import com.calnovan.xinleju.common.view.im.chat.ChatView;
import com.calnovan.xinleju.common.view.im.chat.neighbor.MyImNewNeighboutActivity;
import com.calnovan.xinleju.common.view.im.contacts.AddFriendActivity;
import com.calnovan.xinleju.common.view.im.contacts.BuddyRequestActivity;
import com.calnovan.xinleju.common.view.im.contacts.InviteActivity;
import com.calnovan.xinleju.common.view.im.utils.Utility;

import de.greenrobot.event.EventBus;

public class IMHomeActivity extends Activity implements View.OnClickListener,
    AdapterView.OnItemClickListener {

  private static final String TAG = IMHomeActivity.class.getSimpleName();
  private ChatView chatView;
  private Button neghbor;
  private PopupWindow popu;
  private Button keyPopu;
  private ImageView keyBack;
  private RelativeLayout hintControl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.im_home_activity);

    // Registration is paired with unregistration in onDestroy.
    EventBus.getDefault().register(this);
    initView();
    initData();

  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  private void initData() {
    // The popup is built once per activity instance; popu is null only before the first call.
    if (popu == null) {
      initPopuptWindow();
    }

    hintControl.setOnClickListener(this);
    neghbor.setOnClickListener(this);
    keyBack.setOnClickListener(this);
    keyPopu.setOnClickListener(this);

  }

  private void initView() {
    hintControl = (RelativeLayout) findViewById(R.id.rl_hint);
    neghbor = (Button) findViewById(R.id.bt_neghbor);
    // The verify button is not kept in a field, so its listener is attached here rather than in
    // initData.
    findViewById(R.id.btn_verify).setOnClickListener(this);
    keyBack = (ImageView) findViewById(R.id.im_back);
    keyPopu = (Button) findViewById(R.id.im_popu);

    ViewGroup vg = (ViewGroup) findViewById(R.id.im_home_msglist_layout);
    chatView = new ChatView(this);

    vg.addView(chatView);

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Returning after changes made elsewhere triggers a single reload, after which the flag is
    // cleared.
    if (IndexActivity.imMsgChange) {
      chatView.dataChanged();
      IndexActivity.setImMsgChange(false);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.im_back:
        finish();
        break;
      case R.id.im_popu:
        // Converts dp offsets to pixels: the menu opens 105 dp to the left of the button's left
        // edge and 3 dp below its bottom.
        popu.showAsDropDown(v,
            DensityUtil.dip2px(getApplicationContext(), -105),
            DensityUtil.dip2px(getApplicationContext(), 3));
        break;
      case R.id.rl_hint:
        startActivity(new Intent(this, AddFriendActivity.class));
        break;
      case R.id.bt_neghbor:
        startActivity(new Intent(this, MyImNewNeighboutActivity.class));
        break;
      case R.id.btn_verify:
        Intent intent = new Intent(this, BuddyRequestActivity.class);
        startActivity(intent);
        break;
    }
  }

  /**
   * Builds the drop-down menu with three entries, each starting its screen and then dismissing the
   * popup. The handlers capture the final local mPopu, and the finished window is stored in popu
   * last.
   */
  private void initPopuptWindow() {
    // 获取自定义布局文件propu_item.xml的视图
    View popupWindow = LayoutInflater.from(this).inflate(R.layout.propu_item,
        null);
    // 创建一个PopupWindow
    final PopupWindow mPopu = new PopupWindow(popupWindow);
    // 设置PopupWindow弹出窗体的宽
    mPopu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    // 设置PopupWindow弹出窗体的高
    mPopu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    // 外部区域不可点击
    mPopu.setOutsideTouchable(false);
    mPopu.setBackgroundDrawable(new ColorDrawable(
        getResources().getColor(android.R.color.transparent)));
    // 设置可以获取焦点
    mPopu.setFocusable(true);
    popupWindow.findViewById(R.id.iv_send).setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            startActivity(new Intent(IMHomeActivity.this, InviteActivity.class));
            mPopu.dismiss();
          }
        });

    popupWindow.findViewById(R.id.iv_add).setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            startActivity(new Intent(IMHomeActivity.this,
                AddFriendActivity.class));
            mPopu.dismiss();
          }
        });

    popupWindow.findViewById(R.id.iv_myfriend).setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            startActivity(new Intent(IMHomeActivity.this,
                IMContactsActivity.class));
            mPopu.dismiss();
          }
        });

    popu = mPopu;
  }

  /**
   * Opens the chat screen without passing the tapped position or any extras, so every row leads to
   * the same screen.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    Intent intent = new Intent(this, IMChatContextActivity.class);
    startActivity(intent);
  }

  /**
   * Reloads only when Utility reports this activity in the foreground; otherwise the flag is left
   * alone, so a later onResume reloads only if the flag is still set.
   */
  public void onEventMainThread(ImNewMessagesEvent event) {
    Log.i(TAG, "onEventMainThread " + event);
    if (Utility.isForegroundActivity(this, IMHomeActivity.class)) {
      IndexActivity.setImMsgChange(false);
      chatView.dataChanged();
    }
  }

}

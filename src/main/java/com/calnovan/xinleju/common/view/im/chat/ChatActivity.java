/*
 * A chat screen for one-to-one and group conversations. The static launchers put the peer into the
 * Intent, either as a Person or as a Group, and onCreate turns that into the shared `person`
 * field, which almost every handler reads. History loads through ChatDataLoader via asyncLoad and
 * comes back in onLoadFinished. While the screen is resumed, ChangeReceiver listens for local
 * broadcasts about new messages and deliveries. Text, picture, video, file and voice messages are
 * sent through XYREIMEngine's message manager, with pickers reporting back to onActivityResult
 * under the FLAG_ request codes. Downloads of incoming media are posted to a background
 * HandlerThread, and voice notes come from a press-and-hold touch listener.
 */
package com.calnovan.xinleju.common.view.im.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovan.imsdk.XYREASyncTaskCallBack;
import com.calnovan.imsdk.XYREIMEngine;
import com.calnovan.imsdk.entity.Group;
import com.calnovan.imsdk.exception.XYREIMException;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.im.emoji.Emojicon;
import com.calnovan.xinleju.common.view.im.emoji.EmojiconEditText;
import com.calnovan.xinleju.common.view.im.emoji.EmojiconHandler;
import com.calnovan.xinleju.common.view.im.emoji.ExpreAdapter;
import com.calnovan.xinleju.common.view.im.emoji.ViewPagerAdapter;
import com.calnovan.xinleju.common.view.im.entity.Person;
import com.calnovan.xinleju.common.view.im.group.GroupDetailActivity;
import com.calnovan.xinleju.common.view.im.utils.Utility;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.UIUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ChatActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	public final static String CHAT_VIEW_UPDATE = "chat_view_update";
	/**
	 * mHandler calls notifyDataSetChanged on the adapter when it receives a Message whose what
	 * equals this value; the field is public so other code can post it.
	 */
	public final static int FLAG_ADAPTER_REFRESH = 4;
	/**
	 * Request code whose result carries a message ID in the "position" extra; onActivityResult
	 * scrolls the list to that message.
	 */
	public final static int FLAG_FULLSCREEN_PHOTO = 5;
	
	
	private final static String TAG = ChatActivity.class.getSimpleName();
	/**
	 * Request codes matched in onActivityResult; they must stay distinct from one another and from
	 * FLAG_FULLSCREEN_PHOTO.
	 */
	private final static int FLAG_CHOOSE_IMG = 1;
	private final static int FLAG_CHOOSE_VIDEO = 2;
	private final static int FLAG_CHOOSE_FILE = 3;
	private final static int FLAG_TAKE_PHOTO = 6;
	
	/**
	 * Fixed camera output folder; tmpPhotoPath is resolved against it both when the camera is
	 * launched and when its result arrives.
	 */
	private final static String PHOTO_FOLDER = "/sdcard/xyre/im/photo/";
	
	private RelativeLayout back;
	private TextView title;
	private Button groupDetail;
	private Button send_tx;
	private Button audio_switch;
	private Button keyboard_switch;
	private Button recordButton;
	private Button moreButton;
	private Button expressionBtn;
	private ImageView send_pic;
	private ImageView send_video;
	private ImageView send_file;
	private EmojiconEditText editText;
	private View moreView;
	private View expressionView;
	private Toast toast;
	private View recordingContainer;
	private TextView recordingHint;
	private ImageView micImage;
	private AnimationDrawable micImageAnimation;
	/**
	 * Absolute path of the voice file being recorded; set on ACTION_DOWN and read again on
	 * ACTION_UP or ACTION_CANCEL.
	 */
	private String filePath;
	MediaPlayer mediaPlayer;
	private PowerManager.WakeLock wakeLock;
	/**
	 * True while the finger is above the record button during a press; ACTION_UP then discards the
	 * recording. It is static, so all instances share it.
	 */
	private static boolean extiesRecord;
	/**
	 * Time in milliseconds of the last ACTION_DOWN; subtracted on release to get the recording
	 * duration.
	 */
	private Long start;
	
	private ViewPager exprePager;
	private ArrayList<ImageView> pointViews;
	/**
	 * Index of the emoji page currently shown; the grid click listeners use it to choose which
	 * page adapter to read from.
	 */
	private int pager_posi = 0;
	private ChangeReceiver receiver;
	
	/**
	 * Supplies the looper for sendHandler, so download work runs off the UI thread; it is quit in
	 * onDestroy.
	 */
	private HandlerThread handlerThread;
	Handler sendHandler;
	
	private RecordUtilty recordUtilty;
	Person person;
	
	private ChatDataLoader loader;
	UCFIMListView listView;
	Handler mHandler;
	ChatListAdapter adapter;
	/**
	 * Holds only the file name, such as "1234.png" for a clock of 1234 ms; the folder is always
	 * PHOTO_FOLDER.
	 */
	private String tmpPhotoPath; // file name of the photo being taken
	
	/**
	 * Stays at Integer.MIN_VALUE until setDisplayPosition stores a value.
	 */
	private int listPosition = Integer.MIN_VALUE;
	
	
	/**
	 * Returns false if the permission check fails. If the group is already known locally, it opens
	 * the chat at once with "ismember" set to true and returns true. Otherwise it returns false
	 * straight away, shows a loading dialog, syncs groups and opens the chat from onSuccess. That
	 * later Intent carries no "ismember" extra, so onCreate treats the user as a non-member until
	 * onLoadFinished finds them in the member set.
	 */
	public static boolean startGroupChat(final Activity activity, String groupId) {
		if(!IndexActivity.checkPermission(activity, activity.getWindow().getDecorView(), 1)){
			return false;
		}
		boolean isOpen = true;
		Group g = XYREIMEngine.getInstance().getGroupChatMgr().getGroupInfo(groupId);
		if(g != null) {
			Intent intent = new Intent(activity, ChatActivity.class);
			intent.putExtra("group_chat", true);
			intent.putExtra("chat_person", g);
			intent.putExtra("ismember", true);
			activity.startActivity(intent);
		} else {
			isOpen = false;
			final WeiXinLoadingDialog dialog = WeiXinLoadingDialog.show(activity);
			XYREIMEngine.getInstance().updateGroupAsync(new XYREASyncTaskCallBack() {
				
				@Override
				public void onSuccess(String s) throws RemoteException {
					dialog.cancel();
					Intent intent = new Intent(activity, ChatActivity.class);
					Group g = XYREIMEngine.getInstance().getGroupChatMgr().getGroupInfo(groupId);
					// If the sync succeeds but the group is still unknown, a placeholder Group
					// built from the id alone is used, so the chat still opens.
					if(g == null) g = new Group(groupId, "", "", new Date().toString(), 100, true, false, "");
					if(g != null) {
						intent.putExtra("group_chat", true);
						intent.putExtra("chat_person", g);
						activity.startActivity(intent);
					}
				}
				
				@Override
				public void onProgress(int i) throws RemoteException {
				}
				
				@Override
				public void onFailed(int i, String s) throws RemoteException {
					// The dialog is cancelled on both outcomes, so a failed sync never leaves the
					// spinner showing.
					dialog.cancel();
					Toast.makeText(activity, "同步群组失败!", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return isOpen;
	}

	/**
	 * Refuses to open a chat whose contactId equals the signed-in user's uuid. Otherwise it builds
	 * a minimal non-group Person from the id and name.
	 */
	public static void startOne2OneChat(final Activity activity, String contactId, String name){
		if(!IndexActivity.checkPermission(activity, activity.getWindow().getDecorView(), 1)){
			return;
		}
		if(GlobalConstants.getUserInfo().uuid != null && GlobalConstants.getUserInfo().uuid.equals(contactId)) {
			ToastUtil.show(activity, "对不起，不能和自己聊天！");
		} else {
			Intent intent = new Intent(activity, ChatActivity.class);
			Person p = new Person();
			p.setUserID(contactId);
			p.setName(name);
			p.setGroup(false);
			intent.putExtra("chat_person", p);
			activity.startActivity(intent);
		}
	}
	/**
	 * Unlike the overload above, this one runs neither the permission check nor the self-chat
	 * check, and passes the given Person on as is.
	 */
	public static void startOne2OneChat(Context ctx, Person person){
		Intent intent = new Intent(ctx, ChatActivity.class);
		intent.putExtra("chat_person", person);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_chat_activity);
		boolean isGroup = getIntent().getBooleanExtra("group_chat", false);
		if(isGroup) {
			Group group = (Group)getIntent().getSerializableExtra("chat_person");
			if(group == null) {
				finish();
				return;
			}
			person = new Person();
			person.setGroup(true);
			person.setUserID(group.getGroupId());
			person.setName(group.getGroupName());
			person.setGroup(group);
			boolean ismember = getIntent().getBooleanExtra("ismember", false);
			person.setGroupMember(ismember);
		} else {
			person = getIntent().getParcelableExtra("chat_person");
		}
		// Records which conversation is on screen; onDestroy clears it back to "".
		MainApplication.setCurChatUser(person.getUserID());
		
		// Bound to the main looper, so refresh requests posted from any thread update the list on
		// the UI thread.
		mHandler = new Handler(this.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == FLAG_ADAPTER_REFRESH)
					adapter.notifyDataSetChanged();
			}
		};
		
		handlerThread = new HandlerThread("send_msg_thread");
		handlerThread.start();
		sendHandler = new ChatBackgroudHandler(handlerThread.getLooper(), this);
		
		initView();
		// The wake lock is acquired when a voice press starts and released on ACTION_UP or
		// ACTION_CANCEL.
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(
				// keep the screen on, allowing it to dim
				PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		receiver = new ChangeReceiver(this);
		asyncLoad(false);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MainApplication.setCurChatUser(person.getUserID());
		String name = person.getName();
		if(TextUtils.isEmpty(name)) {
			name = person.getUserID();
		}
		title.setText(name);
	}
	private void initView() {
		back = (RelativeLayout)findViewById(R.id.rl_chat_back);
		back.setOnClickListener(this);
		title = (TextView)findViewById(R.id.chat_friend_name);
		String name = person.getName();
		if(TextUtils.isEmpty(name)) {
			name = person.getUserID();
		}
		title.setText(name);
		groupDetail = (Button) findViewById(R.id.chat_group_detail);
		groupDetail.setOnClickListener(this);
		// Only group chats show the details button here; onLoadFinished later sets it again
		// according to membership.
		if(person.isGroup()) groupDetail.setVisibility(View.VISIBLE);
		listView = (UCFIMListView)findViewById(R.id.chat_listview);
		listView.setOnItemClickListener(this);
		listView.setActivity(this);
		listView.setOnRefreshListener(new UCFIMListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh passes true, which asyncLoad forwards to the loader as its
				// isPull argument.
				asyncLoad(true);
			}
		});
		send_tx = (Button) findViewById(R.id.btn_send);
		send_tx.setOnClickListener(this);

		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		micImageAnimation = (AnimationDrawable) getResources().getDrawable(R.anim.chatactivity_im_record_animail);
		micImage.setImageDrawable(micImageAnimation);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		
		moreButton = (Button) findViewById(R.id.chat_more);
		moreButton.setOnClickListener(this);
		expressionView = findViewById(R.id.chat_expression_container);
		expressionBtn = (Button) findViewById(R.id.switch_expression);
		expressionBtn.setOnClickListener(this);
		
		audio_switch = (Button)findViewById(R.id.switch_voice_mode);
		audio_switch.setOnClickListener(this);
		keyboard_switch = (Button)findViewById(R.id.switch_keyboard_mode);
		keyboard_switch.setOnClickListener(this);
		send_pic = (ImageView)findViewById(R.id.send_picture);
		send_pic.setOnClickListener(this);
		send_video = (ImageView)findViewById(R.id.send_video);
		send_video.setOnClickListener(this);
		send_file = (ImageView)findViewById(R.id.send_file);
		send_file.setOnClickListener(this);
		editText = (EmojiconEditText)findViewById(R.id.et_sendmessage);
		recordButton = (Button) findViewById(R.id.btn_record);
		recordButton.setOnTouchListener(new PressToSpeakListen());
		// Tapping the input closes both bottom panels and scrolls the list to its end.
		editText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreView.setVisibility(View.GONE);
				expressionView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount());
			}
		});
		// While the input holds any text, the send button replaces the more button; clearing the
		// text swaps them back.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				moreView.setVisibility(View.GONE);
				String content = s.toString();
				if (content.length() > 0) {
					moreButton.setVisibility(View.GONE);
					send_tx.setVisibility(View.VISIBLE);
				} else {
					moreButton.setVisibility(View.VISIBLE);
					send_tx.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// moreView and adapter are assigned after the listeners above that use them. This works
		// because those listeners only fire on later user input.
		moreView = findViewById(R.id.more);
		adapter = new ChatListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Any scroll of the list, including a programmatic setSelection, stops voice
				// playback.
				adapter.stopVoice();
			}
		});
		
		initExprePager();
	}

	/**
	 * Builds one seven-column GridView page per row of EmojiconHandler.DATA, each page ending with
	 * a "delete" item, plus one indicator dot per page, and binds the pages to the pager.
	 */
	protected void initExprePager() {
		exprePager = (ViewPager)findViewById(R.id.expression_pager);
		exprePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				pager_posi = arg0;
				draw_Point(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		LinearLayout indicator = (LinearLayout)findViewById(R.id.expression_indicator);
		ArrayList<View> pageViews = new ArrayList<View>();
		final Emojicon[][] emojis = EmojiconHandler.DATA;
		final List<ExpreAdapter> faceAdapters = new ArrayList<ExpreAdapter>();
		for (int i = 0; i < emojis.length; i++) {
			GridView view = new GridView(this);
			List<Emojicon> list = new ArrayList<Emojicon>(Arrays.asList(emojis[i]));
			//把删除图标加入数据
			list.add(Emojicon.fromChars("delete"));
			ExpreAdapter adapter = new ExpreAdapter(this, list, i);
			view.setAdapter(adapter);
			faceAdapters.add(adapter);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads the item from the adapter at pager_posi rather than from parent, so it
					// relies on pager_posi matching the page that was tapped.
					Emojicon emoji = (Emojicon) faceAdapters.get(pager_posi).getItem(position);
					if ("delete".equals(emoji.getEmoji())) {
						// Sends a DEL key-down to the edit text, so its normal key handling
						// removes the text before the cursor.
						KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
						editText.dispatchKeyEvent(event);
					} else if (!TextUtils.isEmpty(emoji.getEmoji())){
						editText.append(emoji.getEmoji());
					}
				}
			});
			view.setNumColumns(7);// 每行显示的个数
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);// 间距
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			view.setCacheColorHint(0);
			view.setPadding(5, 0, 5, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
		// Each dot is 8×8 with 10 on either side. The first starts as d2 and the rest as d1,
		// matching what draw_Point(0) would produce.
		pointViews = new ArrayList<ImageView>();
		// 添加点点点图片
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			indicator.addView(imageView, layoutParams);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);
		}
		exprePager.setAdapter(new ViewPagerAdapter(pageViews));
	}
	/**
	 * Gives the dot at index the d2 background and every other dot d1. For example, with four
	 * pages, index 2 marks dots 0, 1 and 3 as d1 and dot 2 as d2.
	 */
	public void draw_Point(int index) {
		for (int i = 0; i < pointViews.size(); i++) {
			if (index == i) {
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				adapter.setPlayMode(adapter.PLAY_MODE_STOP);
			}
		});
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calnovan.im.newmessage");
		filter.addAction("com.calnovan.im.delivery");
		lbm.registerReceiver(receiver, filter);
	}
	
	/**
	 * An AsyncTask can run only once, so each call builds a new ChatDataLoader. An unfinished
	 * earlier load is cancelled first, so the older task's onPostExecute does not run.
	 */
	protected void asyncLoad(boolean isPull) {
		if(loader == null){
			loader = new ChatDataLoader(this);
		}
		else{
			if(loader.getStatus() != AsyncTask.Status.FINISHED){
				loader.cancel(true);
			}
			loader = new ChatDataLoader(this);
		}
		loader.execute(isPull);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handlerThread != null)
			handlerThread.quit();
		MainApplication.setCurChatUser("");
		if(adapter != null)
			adapter.unregistMessageListener();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rl_chat_back:
			finish();
			break;
		case R.id.chat_group_detail:
			Group p = person.getGroup();
			intent = new Intent(this, GroupDetailActivity.class);
			intent.putExtra("chat_person", p);
			startActivity(intent);
			break;
		// Voice mode hides the keyboard, the text input and both panels, and shows the
		// press-to-talk button.
		case R.id.switch_voice_mode:
			UIUtil.hideSoftInput(this, editText);
			editText.setVisibility(View.GONE);
			recordButton.setVisibility(View.VISIBLE);
			audio_switch.setVisibility(View.GONE);
			keyboard_switch.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.GONE);
			expressionView.setVisibility(View.GONE);
			break;
		case R.id.switch_keyboard_mode:
			editText.setVisibility(View.VISIBLE);
			editText.setFocusable(true);  
			editText.setFocusableInTouchMode(true);  
			editText.requestFocus();
			UIUtil.showSoftInput(this, editText);
			recordButton.setVisibility(View.GONE);
			audio_switch.setVisibility(View.VISIBLE);
			keyboard_switch.setVisibility(View.GONE);
			break;
		// The emoji panel and the more panel are mutually exclusive: opening either one closes the
		// other.
		case R.id.switch_expression:
			if(expressionView.getVisibility() == View.GONE){
				expressionView.setVisibility(View.VISIBLE);
				moreView.setVisibility(View.GONE);
			} else {
				expressionView.setVisibility(View.GONE);
			}
			break;
		case R.id.chat_more:
			if(moreView.getVisibility() == View.GONE){
				expressionView.setVisibility(View.GONE);
				moreView.setVisibility(View.VISIBLE);
			}else {
				moreView.setVisibility(View.GONE);
			}
			UIUtil.hideSoftInput(this, editText);
			break;
		case R.id.btn_send:
			// Text is trimmed, so input made only of whitespace is not sent. The field is still
			// cleared at the end of this case, even when sending failed.
			String message = editText.getText().toString().trim();
			if(!TextUtils.isEmpty(message)){
				if(!checkGroupMsg()){
					break;
				}
				try {
					XYREIMEngine.getInstance().getMessageMgr().sendTextMessage(person.getUserID(), person.isGroup(), message);
				} catch (Exception e) {
					DebugLog.e(TAG, "", e);
					toast = Toast.makeText(ChatActivity.this, R.string.server_error, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			editText.setText(null);
			break;
		case R.id.send_picture:
			if(checkGroupMsg())
				processPicture();
			break;
		case R.id.send_video:
			if(checkGroupMsg()){
				intent = new Intent(this, VideoSelectActivity.class);
				startActivityForResult(intent, FLAG_CHOOSE_VIDEO);
			}
			break;
		case R.id.send_file:
			if(checkGroupMsg()){
				intent = new Intent();
				// Below KitKat the picker accepts any openable type. From KitKat on it uses
				// ACTION_PICK on the image store, so only images can be chosen there.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
				} else {
					 intent = new Intent(
		                        Intent.ACTION_PICK,
		                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				}
				startActivityForResult(intent, FLAG_CHOOSE_FILE);
			}
			break;
		}
	}

	/**
	 * Shows a three-item dialog: index 0 launches the camera, index 1 opens the gallery, and index
	 * 2 falls through without doing anything.
	 */
	private void processPicture() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		final String[] items = {"照相", "相册", "取消"};
		builder.setItems(items, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0) {
					if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						toast = Toast.makeText(ChatActivity.this, "SD卡不存在", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						// The name is the current time in milliseconds plus ".png", for example
						// 1234 gives "1234.png", so each shot gets its own file.
						tmpPhotoPath = new StringBuilder(String.valueOf(new Date().getTime())).append(".png").toString();//照片命名
						File filePath = new File(PHOTO_FOLDER);
						if(!filePath.exists())
							filePath.mkdirs();
						// With EXTRA_OUTPUT the camera writes straight to this file, which is why
						// the FLAG_TAKE_PHOTO result checks that the file exists instead of
						// reading the returned Intent.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
						File f = new File(filePath, tmpPhotoPath);
						Uri u = Uri.fromFile(f);
						intent.putExtra("orientation", 0); 
				        intent.putExtra(MediaStore.EXTRA_OUTPUT,u);
				        startActivityForResult(intent, FLAG_TAKE_PHOTO);
					}
				} else if(which == 1) {
					Intent intent = null;
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");//选择图片
					} else {
							intent = new Intent(
			                        Intent.ACTION_PICK,
			                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					}
				    //根据版本号不同使用不同的Action
					startActivityForResult(intent, FLAG_CHOOSE_IMG);
					//调用onActivityResult()方法 
				}
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		File f = null;
		switch(requestCode){
		case FLAG_CHOOSE_IMG:
			if(resultCode  == RESULT_OK && data != null){
				String path = "";
				Uri uri = data.getData();
				// Only URIs with an authority, that is content URIs, are queried for the DATA
				// column; a URI with an empty authority gets the not-found toast.
				if(!TextUtils.isEmpty(uri.getAuthority())){
					//查询选择图片  
					Cursor cursor = getContentResolver().query(
							uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, 
							null, 
							null);
					//光标移动至开头 获取图片路径，无记录或无路径列时提示找不到图片
					if(null==cursor || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0){
						if(null!=cursor) cursor.close();
						toast = Toast.makeText(this, R.string.myself_image_cant_find, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					// Picture sends go ahead when Utility.isDisconnected() is false, while the
					// video case below tests Utility.isConnected(); when the check fails, the user
					// sees server_error_unauth.
					if(!Utility.isDisconnected()){
						try {
							XYREIMEngine.getInstance().getMessageMgr().sendPhotoMessage(person.getUserID(), person.isGroup(), path, "[图片]");
						} catch (XYREIMException e) {
							DebugLog.e(TAG, "", e);
						}
					}else{
						toast = Toast.makeText(this, R.string.server_error_unauth, Toast.LENGTH_SHORT);
						toast.show();
					}
				}else{
					toast = Toast.makeText(this, R.string.myself_image_cant_find, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			break;
		case FLAG_CHOOSE_VIDEO:
			if(resultCode  == RESULT_OK && data != null){
				// VideoSelectActivity returns the chosen file path in the "path" extra.
				String path = data.getStringExtra("path");
				if(!TextUtils.isEmpty(path)){
					if(Utility.isConnected()){
						try {
							XYREIMEngine.getInstance().getMessageMgr().sendVideoMessage(person.getUserID(), person.isGroup(), path, "[视频]");
						} catch (XYREIMException e) {
							DebugLog.e(TAG, "", e);
						}
					}else{
						toast = Toast.makeText(this, R.string.server_error_unauth, Toast.LENGTH_SHORT);
						toast.show();
					}
				}else{
					toast = Toast.makeText(this, R.string.myself_image_cant_find, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			break;
		case FLAG_CHOOSE_FILE:
			if(resultCode  == RESULT_OK && data != null){
				Uri uri = data.getData();
				Log.e("zbl", "select file uri = " + uri.toString());
				// The content URI is resolved to a file path, and the file is sent only when that
				// path is non-empty and points to an existing file.
				String filePath = Utility.getFilePathFromContentUri(this, uri);
				boolean fileExist = false;
				if(uri != null && !TextUtils.isEmpty(filePath)){
					f = new File(filePath);
					if(f.exists())
						fileExist = true;
				}
				if(fileExist){
					try {
						XYREIMEngine.getInstance().getMessageMgr().sendFileMessage(person.getUserID(), person.isGroup(), filePath, "[文件]");
					} catch (XYREIMException e) {
						DebugLog.e(TAG, "", e);
					}
				}else{
					toast = Toast.makeText(this, "文件路径解析失败", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			break;
		case FLAG_TAKE_PHOTO:
			if(resultCode == RESULT_OK){
				// 有照片
				f = new File(PHOTO_FOLDER, tmpPhotoPath);
				if(!f.exists()){
					toast = Toast.makeText(this, "拍照失败！", Toast.LENGTH_SHORT);
					toast.show();
				}else if(!Utility.isDisconnected()){
						try {
							XYREIMEngine.getInstance().getMessageMgr().sendPhotoMessage(person.getUserID(), person.isGroup(), f.getAbsolutePath(), "[图片]");
						} catch (XYREIMException e) {
							DebugLog.e(TAG, "", e);
						}
					}else{
						toast = Toast.makeText(this, R.string.server_error_unauth, Toast.LENGTH_SHORT);
						toast.show();
					}
			}
			break;
		case FLAG_FULLSCREEN_PHOTO:
			// The result code is not checked here. The "position" extra is treated as a message ID
			// and mapped to an adapter index, which is used only when it is within 0 to
			// getCount()-1.
			if(data != null){
				String msgID = data.getStringExtra("position");
				if(!TextUtils.isEmpty(msgID)){
					int position = adapter.getPositionByMsgID(msgID);
					if(position >= 0 && position < adapter.getCount())
						updateSelected(position);
				}
			}
			break;
		}
	}
	
	/**
	 * The group button is shown only for a group chat whose loaded member set contains the current
	 * user; in every other case, one-to-one chats included, it is made INVISIBLE. Membership is
	 * only ever set to true here, never back to false. When showCurPosi is true, the message the
	 * list reports as first visible is looked up in the new data, and the list scrolls to it
	 * unless the lookup returns -1.
	 */
	public void onLoadFinished(Set<String> members, List<MessageEntity> data, boolean showCurPosi){
		if(person.isGroup() && members != null && members.contains(XYREIMEngine.getInstance().getUserId())){
			person.setGroupMember(true);
			groupDetail.setVisibility(View.VISIBLE);
		}else {
			groupDetail.setVisibility(View.INVISIBLE);
		}
		adapter.setDisplayData(data);
		if(showCurPosi){
			String msgId = listView.getFirstVisibleMsgId();
			if(!TextUtils.isEmpty(msgId)){
				int position = adapter.getPositionByMsgID(msgId);
				if(position != -1){
					listView.setSelection(position);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, cast to int, is used as the adapter index. Only incoming messages with a
		// type from 2 to 5 inclusive get a DOWNLOAD_FILE request, which carries the message ID, on
		// the background handler.
		MessageEntity m = adapter.getItem((int)id);
		if(m.getMessage().getIsIncoming() && m.getMsgType() < 6 && m.getMsgType() > 1){
			Message.obtain(sendHandler, ChatBackgroudHandler.DOWNLOAD_FILE, m.getMessageID()).sendToTarget();
		}
	}

	/**
	 * 群组聊天且不是群成员时取消当前提示；总是允许发送
	 */
	public boolean checkGroupMsg(){
		if(person.isGroup() && !person.isGroupMember()){
			if(null != toast){
				toast.cancel();
			}
		}
		return true;
	}
	
	public int getCurrentSelected(){
		return listView.getFirstVisiblePosition();
	}
	
	public void updateSelected(int position){
		listView.setSelection(position);
	}
	
	/**
	 * Stores a position for later retrieval through getDisplayPosition; nothing else in this class
	 * reads listPosition.
	 */
	public void setDisplayPosition(int position){
		this.listPosition = position;
	}
	
	public int getDisplayPosition(){
		return listPosition;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public boolean deleteFile(String pashName) {
		File file = new File(pashName);
		if (file.exists() && file.isFile()) { // file.isFile() 是不是文件类型
			return  file.delete();
		}
		return false;
	}
	
	
	/**
	 * Shows the overlay with the move-up hint and resets the hint background that ACTION_MOVE may
	 * have changed on an earlier press.
	 */
	private void startRecordAnimal(){
		recordingContainer.setVisibility(View.VISIBLE);
		recordingHint.setText(getString(R.string.move_up_to_cancel));
		recordingHint.setBackgroundColor(Color.TRANSPARENT);
		micImageAnimation.start();
	}
	
	private void stopRecordAnimation(){
		if (micImageAnimation != null) {
			micImageAnimation.stop();
			// Rewinds to frame 0 so the next recording's animation starts from the beginning.
			micImageAnimation.selectDrawable(0);
		}
	}
	
	/**
	 * Press-and-hold recorder. It ignores touches entirely in a group chat where the user is not a
	 * member.
	 */
	class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(person.isGroup() && !person.isGroupMember()){
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				start = System.currentTimeMillis();
				if(recordUtilty!=null){
					recordUtilty = null;
				}
				// Recording needs external storage, because the file goes under its
				// com.calnovan.im/audio folder.
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(ChatActivity.this, "发送语音需要sdcard支持！",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				// 开始录音
				File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.calnovan.im/audio/");
				if(!folder.exists()){
					folder.mkdirs();
				}
				// Names the file from the press time down to the millisecond plus ".amr", so
				// presses made within the same second still get distinct files.
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
				filePath = new StringBuilder(String.valueOf(folder.getAbsolutePath())).append(File.separator).append(sdf.format(new Date())).append(".amr").toString();

				recordUtilty = new RecordUtilty(filePath);
				// The wake lock is taken before recording starts so the screen stays on for the
				// whole press.
				wakeLock.acquire();
				recordUtilty.startRecord();
				startRecordAnimal();
				extiesRecord = false;
				return true;
			// On release, the checks run in this order: a missing file or one under 100 bytes, a
			// duration under 1500 ms, a duration over 60000 ms, and a slide-up cancel. Each
			// deletes the file and returns without sending. For example, a 1200 ms press that
			// produced a 2 KB file is still dropped as too short, and a 70-second press is dropped
			// as too long.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopRecordAnimation();
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
				recordUtilty.stopRecord();
				File audioFile = new File(filePath);
				if (!audioFile.exists() || audioFile.length() < 100) {
					boolean deleFlag = deleteFile(filePath);  //录制语音时间太短则删除
					Toast.makeText(ChatActivity.this,"录音时间过短！",Toast.LENGTH_SHORT).show();
					DebugLog.i(TAG,"删除语音文件，deleFlag=" +deleFlag);
					return true;
				}
				long lengthLast = System.currentTimeMillis()-start;
				if (  lengthLast < 1500){
					boolean deleFlag = deleteFile(filePath);  //录制语音时间太短则删除
					Toast.makeText(ChatActivity.this,"录音时间过短！",Toast.LENGTH_SHORT).show();
					DebugLog.i(TAG,"删除语音文件，deleFlag=" +deleFlag);
					return true;
				}
				if (  lengthLast > 1000*60){
					boolean deleFlag = deleteFile(filePath);  //录制语音时间太长则删除
					Toast.makeText(ChatActivity.this,"录音时间太长！",Toast.LENGTH_SHORT).show();
					DebugLog.i(TAG,"删除语音文件，deleFlag=" +deleFlag);
					return true;
				}
				
				if (extiesRecord) {
					boolean deleFlag = deleteFile(filePath); // 已取消这条语音
					DebugLog.i(TAG,"删除语音文件，deleFlag=" +deleFlag);
					return true;
				}
				try {
					XYREIMEngine.getInstance().getMessageMgr().sendVoiceMessage(person.getUserID(), person.isGroup(), filePath, "[语音]");
				} catch (Exception e) {
					DebugLog.e(TAG, "发送失败语音消息失败", e);
					// A failed send also deletes the recording, so no orphan files are left in the
					// audio folder.
					deleteFile(filePath);
					Toast.makeText(ChatActivity.this,"发送失败，请检测服务器是否连接",Toast.LENGTH_SHORT).show();
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				// getY is relative to the button, so a negative value means the finger has moved
				// above its top edge. Moving back down clears the cancel flag again.
				if (event.getY() < 0) {
					recordingHint.setText(getString(R.string.release_to_cancel));
					recordingHint.setBackgroundResource(R.drawable.im_recording_hint_bg);
					extiesRecord = true;
				} else {
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					extiesRecord = false;
				}
				return true;
			default:
				// Other actions hide the overlay and return false, but leave the recorder and wake
				// lock as they are.
				recordingContainer.setVisibility(View.INVISIBLE);
				return false;
			}
		}

	}
	
}

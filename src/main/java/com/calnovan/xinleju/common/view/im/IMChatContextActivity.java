/*
 * Drives the chat input bar: it switches between typing and hold-to-talk modes, toggles an emoji
 * panel and an attachment panel so that at most one is open, and swaps the attachment button for a
 * send button once text is present. initView looks up every widget and must run before initData,
 * which wires the listeners and builds the emoji pager. Picking an emoji appends it to the text
 * box or deletes one character, using the page the pager reports as selected. The send,
 * attachment, profile and hold-to-talk actions show a toast.
 */
package com.calnovan.xinleju.common.view.im;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.im.emoji.Emojicon;
import com.calnovan.xinleju.common.view.im.emoji.EmojiconEditText;
import com.calnovan.xinleju.common.view.im.emoji.EmojiconHandler;
import com.calnovan.xinleju.common.view.im.emoji.ExpreAdapter;
import com.calnovan.xinleju.common.view.im.emoji.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles every click and long click itself, dispatching on the view id.
 */
public class IMChatContextActivity extends Activity implements View.OnClickListener,View.OnLongClickListener{
	/** 对话记录listview */
	private ListView listView;
	/** 返回 */
	private Button back ;
	/** 对方个人信息 */
	private Button oppositeMSG;
	/** 切换语音输入 */
	private Button voiceMSG;
	/** 切换键盘输入 */ 
	private Button writingButton;
	/** 输入的文字信息 */
	private EmojiconEditText writingED;
	/** 添加文件 */
	private Button addFile;
	/** 发送文本内容 */
	private Button sendFile;
	/** 表情gv目录 */
	private RelativeLayout faceLayout;
	/** 添加文件布局 */
	private LinearLayout addFileLayout;
	/** 添加图片 */
	private ImageView addFileImage;
	/** 添加视频文件 */
	private ImageView addFileVideoImage;
	/** 添加文件 */
	private ImageView addFileptImage;
	/** 表情按钮 */
	private Button faceButton;
	/** 长按语音 */
	private Button voiceDownSay;
	/** 表情图片 */
	private ViewPager exprePager;
	/** 表情标识小圆点 */
	private ArrayList<ImageView> pointViews;
	/** 是否显示表情 true 显示，  false 不显示  */
	private boolean flagFace = false;
	/** 是否显示添加文件选项 true 显示，  false 不显示  */
	private boolean flagFile = false;
	/** 虚拟键盘 */
	private InputMethodManager inputmanger;
	/** 表情标识 现在显示的第几个标识 */
	private int pager_posi = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.im_chatmsg_content);
		super.onCreate(savedInstanceState);
		// initView must come first, because initData dereferences every field it fills; reversing
		// the two would throw a NullPointerException.
		initView();
		initData();
	}
	private void initData() {
		//返回上一层
		back.setOnClickListener(this);
		//对方个人信息
		oppositeMSG.setOnClickListener(this);
		//切换语音输入
		voiceMSG.setOnClickListener(this);
		//切换键盘输入
		writingButton.setOnClickListener(this);
		//长按发送语音
		voiceDownSay.setOnLongClickListener(this);
		//表情
		faceButton.setOnClickListener(this);
		//添加文件
		addFile.setOnClickListener(this);
		//添加照片
		addFileImage.setOnClickListener(this);
		//添加视频
		addFileVideoImage.setOnClickListener(this);
		//添加文件
		addFileptImage.setOnClickListener(this);
		//发送
		sendFile.setOnClickListener(this);

		// When the text box loses focus while the emoji panel is open and another view holds
		// focus, the soft keyboard is hidden, so the keyboard and the emoji panel are not both on
		// screen.
		writingED.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (faceLayout.getVisibility() == View.VISIBLE && IMChatContextActivity.this.getCurrentFocus() != null) {
						InputMethodManager inputmanger = (InputMethodManager) IMChatContextActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});
		initExprePager();
		
		
		writingED.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Any edit closes the attachment panel and clears flagFile, which keeps the flag
				// in step with the panel's visibility.
				addFileLayout.setVisibility(View.GONE);
				flagFile = false;
				String data = new String(arg0.toString());
				// Non-empty text shows send in place of the attachment button, and clearing the
				// box back to zero characters reverses the swap.
				if (data.length() > 0) {
					addFile.setVisibility(View.GONE);
					sendFile.setVisibility(View.VISIBLE);
				}else {
					addFile.setVisibility(View.VISIBLE);
					sendFile.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.lv_im_chatmsg_listview);
		back = (Button) findViewById(R.id.bt_im_chatmsg_back);
		oppositeMSG = (Button) findViewById(R.id.bt_im_chatmsg_group);
		voiceMSG = (Button) findViewById(R.id.bt_switch_voice_mode);
		voiceDownSay = (Button) findViewById(R.id.btn_record_voices);
		faceButton = (Button) findViewById(R.id.bt_switch_expression);
		writingButton = (Button) findViewById(R.id.bt_switch_keyboard_mode);
		writingED = (EmojiconEditText) findViewById(R.id.emt_sendmessage);
		addFile = (Button) findViewById(R.id.bt_chat_more);
		sendFile = (Button) findViewById(R.id.btn_send_voice);
		faceLayout = (RelativeLayout) findViewById(R.id.rl_chat_expression_container);
		addFileLayout = (LinearLayout) findViewById(R.id.ll_add_file_layout);
		addFileImage = (ImageView) findViewById(R.id.iv_send_picture);
		addFileVideoImage = (ImageView)findViewById( R.id.iv_send_video);
		addFileptImage = (ImageView)findViewById( R.id.iv_send_file);
		exprePager = (ViewPager) findViewById(R.id.vp_expression_pager);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Voice mode hides the text box and shows the hold-to-talk button; the keyboard case below
		// is its exact inverse.
		case R.id.bt_switch_voice_mode:
			voiceMSG.setVisibility(View.GONE);
			writingButton.setVisibility(View.VISIBLE);
			writingED.setVisibility(View.GONE);
			voiceDownSay.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_switch_keyboard_mode:
			voiceMSG.setVisibility(View.VISIBLE);
			writingButton.setVisibility(View.GONE);
			writingED.setVisibility(View.VISIBLE);
			voiceDownSay.setVisibility(View.GONE);
			break;
		case R.id.bt_switch_expression:
			// 显示表情栏
			if (!flagFace) {// 点击前是关闭状态
				flagFace = true;
				flagFile = false;
				addFileLayout.setVisibility(View.GONE);
				voiceDownSay.setVisibility(View.GONE);
				writingButton.setVisibility(View.GONE);
				voiceMSG.setVisibility(View.VISIBLE);
				faceLayout.setVisibility(View.VISIBLE);
				writingED.setVisibility(View.VISIBLE);
			} else {// 点击前是打开状态
				flagFace = false;
				flagFile = false;
				faceLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.bt_chat_more:
			// 打开发送图片的页面
			if (!flagFile) {// 点击前是关闭状态
				flagFile = true;
				flagFace = false;
				faceLayout.setVisibility(View.GONE);
				voiceDownSay.setVisibility(View.GONE);
				writingButton.setVisibility(View.GONE);
				voiceMSG.setVisibility(View.VISIBLE);
				addFileLayout.setVisibility(View.VISIBLE);
				writingED.setVisibility(View.VISIBLE);
			} else {// 点击前是打开状态
				flagFile = false;
				flagFace = false;
				addFileLayout.setVisibility(View.GONE);
			}

			break;
		case R.id.btn_send_voice:
			// 发送文本信息
			ToastUtil.show(getApplicationContext(), "发送");
			
			
			
			
			break;
		case R.id.iv_send_picture:
			ToastUtil.show(getApplicationContext(), "添加图片");
			break;
		case R.id.iv_send_video:
			ToastUtil.show(getApplicationContext(), "添加视频文件");
			break;
		case R.id.iv_send_file:
			ToastUtil.show(getApplicationContext(), "添加文件");
			break;
		case R.id.bt_im_chatmsg_back:
			finish();
			break;
		case R.id.bt_im_chatmsg_group:
			ToastUtil.show(getApplicationContext(), "对方个人信息");
			break;
		}
	}
	@Override
	public boolean onLongClick(View v) {
		// 长按录制语音
		switch (v.getId()) {
	
		case R.id.btn_record_voices:
			ToastUtil.show(getApplicationContext(), "按住说话");
			break;
		default:
			break;
		}
		// Returning false reports the long click as not consumed.
		return false;
	}
	protected void initExprePager(){
		// pager_posi mirrors the selected page; the grid click handlers below read it to choose an
		// adapter, and draw_Point moves the highlighted dot.
		exprePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				//当前选中的哪个表情
				pager_posi = arg0;
				//设置小圆点动态形式
				draw_Point(arg0);
			}
			
			
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		LinearLayout indicator = (LinearLayout) findViewById(R.id.ll_expression_indicator);
		
		ArrayList<View> pageViews = new ArrayList<View>();
		// Each row of EmojiconHandler.DATA becomes one pager page, and faceAdapters holds that
		// page's adapter at the same index as the page.
		Emojicon[][] emojis = EmojiconHandler.DATA;
		final List<ExpreAdapter> faceAdapters = new ArrayList<ExpreAdapter>();
		for (int i = 0; i < emojis.length; i++) {
			GridView view = new GridView(this);
			
            // The row is copied into a mutable list so that a delete entry can be appended as the
            // last cell; with 20 emojis in a row, the page has 21 cells, which fill three rows of
            // seven columns.
            List<Emojicon> list = new ArrayList<Emojicon>(Arrays.asList(emojis[i]));
            list.add(Emojicon.fromChars("delete"));
            
            ExpreAdapter adapter = new ExpreAdapter(this, list, i);
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter is looked up by pager_posi rather than by the grid that was
                    // clicked, so this relies on pager_posi matching the visible page.
                    Emojicon emoji = (Emojicon) faceAdapters.get(pager_posi).getItem(position);
                    // The delete cell sends a delete key-down to the text box, as the soft
                    // keyboard's delete key would; an empty emoji string appends nothing.
                    if ("delete".equals(emoji.getEmoji())) {
                        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
						writingED.dispatchKeyEvent(event);
					} else if (!TextUtils.isEmpty(emoji.getEmoji())) {
						writingED.append(emoji.getEmoji());
					}
                }
            });
            
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
		// 设置小圆点 当前状态
		pointViews = new ArrayList<ImageView>();
		// One indicator dot per page, each 8 by 8 pixels with 10 pixels of margin on either side.
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			indicator.addView(imageView, layoutParams);
			
			// The first dot starts highlighted to match the starting pager_posi of 0.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.d2);
			}
			pointViews.add(imageView);
		}
		exprePager.setAdapter(new ViewPagerAdapter(pageViews));
		inputmanger = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
	}

	/**
	 * Highlights the dot at index with d2 and resets every other dot to d1; an index outside the
	 * list leaves all dots plain.
	 */
	public void draw_Point(int index) {
		for (int i = 0; i < pointViews.size(); i++) {
			if (index == i) {// 把具体的哪一张图片设置为选中状态
				pointViews.get(i).setBackgroundResource(R.drawable.d2);
			} else {
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	
	}
}

/*
 * Base for the apartment screens: on creation it removes the window title, registers the activity
 * with MainApplication, sets isLive and sets the window animation, and on destroy it unregisters
 * the activity and clears isLive. Resume and pause are reported to MobclickAgent. The header
 * helpers look up the shared header views by id, so a subclass must call them after
 * setContentView, with a layout that contains those ids.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calnovan.xinleju.MainApplication;
import com.calnovan.xinleju.R;

/**
 * 类似于基类组合和适配
 */
public abstract class ApartmentBaseActivity extends FragmentActivity {
	protected Handler mHandler;
	/**
	 * True from onCreate until onDestroy begins.
	 */
	protected boolean isLive;
	protected Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before the subclass calls setContentView, which Android requires for a window
		// feature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		((MainApplication) getApplication()).addActivity(this);
		mContext = this;
		isLive = true;
		getWindow().setWindowAnimations(R.style.ActivityAnimation);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		((MainApplication) getApplication()).removeActivity(this);
		isLive = false;
		super.onDestroy();
	}
	

	
	//设置标题栏左侧是否显示文字（左、中、右标题栏相同）
	protected void setLeftText(boolean isleft){
		// findViewById returns null if the current layout lacks this id, and the setVisibility
		// call below would then throw.
		TextView leftText = (TextView) findViewById(R.id.apartment_header_left_text);
		if(isleft){
			leftText.setVisibility(View.VISIBLE);
			// Passing true makes the whole left layout finish this activity; passing false only
			// hides the text and leaves any listener set earlier in place.
			findViewById(R.id.apartment_header_left_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ApartmentBaseActivity.this.finish();
				}
			});
		}else{
			// INVISIBLE, unlike GONE, keeps the view's space in the header layout.
			leftText.setVisibility(View.INVISIBLE);
		}
	}
	//设置标题栏左侧是否显示图片（左、中、右标题栏相同）
	protected void setLeftImage(boolean isleft,int imageres){
		ImageView leftImage = (ImageView) findViewById(R.id.apartment_header_left_button);
		if(isleft){
			leftImage.setVisibility(View.VISIBLE);
			leftImage.setImageResource(imageres);
		}else{
			leftImage.setVisibility(View.INVISIBLE);
		}
	}
	//设置标题栏右侧是否显示文字（左、中、右标题栏相同）
	protected void setRightText(boolean isright,String name){
		TextView rightText = (TextView) findViewById(R.id.apartment_header_right_text);
		if(isright){
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(name);
		}else{
			rightText.setVisibility(View.INVISIBLE);
		}
	}
	//设置标题栏右侧是否显示图片（左、中、右标题栏相同）
	protected void setRigthImage(boolean isright,int imageres){
		ImageView rightImage = (ImageView) findViewById(R.id.apartment_header_right_button);
		if(isright){
			rightImage.setVisibility(View.VISIBLE);
			rightImage.setImageResource(imageres);
		}else{
			rightImage.setVisibility(View.INVISIBLE);
		}
	}
	//设置标题栏中间是否显示文字（左、中、右标题栏相同）
	protected void setCenter(boolean iscenter,String tittle){
		TextView tittleText = (TextView) findViewById(R.id.apartment_header_title);
		if(iscenter){
			tittleText.setVisibility(View.VISIBLE);
			tittleText.setText(tittle);
		}else{
			tittleText.setVisibility(View.INVISIBLE);
		}
	}
	
}

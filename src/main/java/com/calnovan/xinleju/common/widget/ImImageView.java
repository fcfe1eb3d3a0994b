/*
 * Keeps a shared list of message-icon image views, so one call can switch every listed view
 * between a highlighted drawable and a plain one. A view joins the static list through mark, which
 * also sets its image from IndexActivity.imMsgChange. redDotEvent then repaints every listed view,
 * and detaching a view from its window drops it from the list. Views that were never marked are
 * ignored by redDotEvent.
 */
package com.calnovan.xinleju.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.index.ui.IndexActivity;

import java.util.ArrayList;

/**
 * im消息提醒View
 */
public class ImImageView extends ImageView {

	/**
	 * Static, so it outlives any one screen; an entry stays until its view is detached from the
	 * window.
	 */
	private static ArrayList<ImImageView>mImgLst = new ArrayList<ImImageView>();
	
	public ImImageView(Context context) {
        super(context);
    }

    public ImImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageResource(int resid){
    	super.setImageResource(resid);

    }

    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    }
    @Override
    protected void onDetachedFromWindow() {
    	if(mImgLst.contains(this)){
    		mImgLst.remove(this);
    	}
    	Log.e("ImImageView", "onDetachedFromWindow mImgLst.size():"+mImgLst.size()+" "+(mImgLst.size()>0?mImgLst.get(0):""));
    	super.onDetachedFromWindow();
    }
	/**
	 * Arguments that are not ImImageView, and views already in the list, are ignored, so a repeat
	 * call neither duplicates an entry nor resets its image.
	 */
	public static void mark(View v){
		if((v instanceof ImImageView)){
			if(false==mImgLst.contains(v)){
				mImgLst.add((ImImageView)v);
				if(IndexActivity.imMsgChange){
					((ImImageView)v).setImageResource(R.drawable.main_im_hot);
				}else{
					((ImImageView)v).setImageResource(R.drawable.main_header_im);
				}
			}
				
		}
		
	}
	/**
	 * 小红点总开关
	 * @param bShow
	 */
	public static void redDotEvent(boolean bShow){
		// With an empty list nothing changes; a view marked later takes its image from
		// IndexActivity.imMsgChange instead.
		if(mImgLst!=null&&mImgLst.size()>0){
			if(bShow){
				for(ImImageView iv:mImgLst){
					iv.setImageResource(R.drawable.main_im_hot);
				}
			}else{
				for(ImImageView iv:mImgLst){
					iv.setImageResource(R.drawable.main_header_im);
				}
			}
		}
	}
}

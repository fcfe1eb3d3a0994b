/*
 * Builds a dialog with up to two title lines and up to three buttons from constructor strings. The
 * constructor stores the strings, setCustomDialog inflates the layout and finds its views, and
 * initData then shows each view with its text or hides it when its string is empty. Click
 * listeners are attached afterwards through the three setOn…Listener methods.
 */
package com.calnovan.xinleju.business.p2p.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnovan.xinleju.R;

public class P2PDialog extends Dialog {

	private String titleName1;
	private String titleName2;
	private String buttonLeftName;
	private String buttonRightName;
	private String buttonName;
	private TextView titleFirst;
	private TextView titleTwo;
	private TextView leftButton;
	private TextView rightButton;
	private TextView lineButton;
	private View midLine;
	
	public P2PDialog(Context context,String titleName1,String titleName2,String buttonLeftName,String buttonRightName,String buttonName) {
		super(context,R.style.alertdialogTheme);
		this.titleName1 = titleName1;
		this.titleName2 = titleName2;
		this.buttonLeftName = buttonLeftName;
		this.buttonRightName = buttonRightName;
		this.buttonName = buttonName;
		// Runs inside the constructor, so every view field is set before any listener setter can
		// be called.
		setCustomDialog();
}
	private void setCustomDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View mView = inflater.inflate(R.layout.p2p_cashvalue_dialog, null);
        titleFirst = (TextView)mView.findViewById(R.id.tv_title1);  
        titleTwo = (TextView)mView.findViewById(R.id.tv_title2);  
        leftButton = (TextView)mView.findViewById(R.id.tv_button1);  
        rightButton = (TextView)mView.findViewById(R.id.tv_button2);  
        lineButton = (TextView)mView.findViewById(R.id.tv_button3);  
        midLine = mView.findViewById(R.id.v_midline);  
        // Must follow the findViewById calls, since initData writes to the fields they fill.
        initData();
        // Calls the superclass directly because this class's own setContentView overrides do
        // nothing.
        super.setContentView(mView);
	}
    private void initData(){
    	if(TextUtils.isEmpty(titleName1)){
    		titleFirst.setVisibility(View.GONE);
    	}else{
    		titleFirst.setVisibility(View.VISIBLE);
    		titleFirst.setText(titleName1);
    	}
    	if(TextUtils.isEmpty(titleName2)){
    		titleTwo.setVisibility(View.GONE);
    	}else{
    		titleTwo.setVisibility(View.VISIBLE);
    		titleTwo.setText(titleName2);
    	}
    	if(TextUtils.isEmpty(buttonLeftName)){
    		leftButton.setVisibility(View.GONE);
    	}else{
    		leftButton.setVisibility(View.VISIBLE);
    		leftButton.setText(buttonLeftName);
    	}
    	if(TextUtils.isEmpty(buttonRightName)){
    		rightButton.setVisibility(View.GONE);
    	}else{
    		rightButton.setVisibility(View.VISIBLE);
    		rightButton.setText(buttonRightName);
    	}
    	// The third button and the middle divider are exclusive: an empty buttonName hides the
    	// button and shows the divider, otherwise the reverse. The divider ignores whether the
    	// left or right button is shown.
    	if(TextUtils.isEmpty(buttonName)){
    		lineButton.setVisibility(View.GONE);
    		midLine.setVisibility(View.VISIBLE);
    	}else{
    		lineButton.setVisibility(View.VISIBLE);
    		midLine.setVisibility(View.GONE);
    		lineButton.setText(buttonName);
    	}
    }
    /**
     * Empty overrides keep callers from replacing the content set in setCustomDialog.
     */
    @Override  
    public void setContentView(int layoutResID) {  

    }  

    @Override  
    public void setContentView(View view, ViewGroup.LayoutParams params) {  
       
    }  

    @Override  
    public void setContentView(View view) {  
       
    }  
    

    /** 
     * 确定键监听器 
     *  
     * @param listener 
     */  
    public void setOnPositiveListener(View.OnClickListener listener) {    	
    	// Nothing here dismisses the dialog on click; the listener must call dismiss itself if
    	// needed.
    	rightButton.setOnClickListener(listener);
    }  

    /** 
     * 取消键监听器 
     *  
     * @param listener 
     */  
    public void setOnNegativeListener(View.OnClickListener listener) {
    	leftButton.setOnClickListener(listener);

    }  
    
    public void setOnLineListener(View.OnClickListener listener) {
    	lineButton.setOnClickListener(listener);

    }  
   
}

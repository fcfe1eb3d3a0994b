/*
 * Inflates the test layout, labels its text view with the class's simple name, and wires a button
 * that shows a long toast naming the fragment and then opens P2pRcvPayPlanActivity.
 */
package com.calnovan.xinleju.common.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.p2p.ui.P2pRcvPayPlanActivity;

public class YueFragment extends Fragment {
	private final static String TAG = YueFragment.class.getSimpleName();
	private AQuery aq;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.test, container, false);
		// AQuery is scoped to the inflated view, so aq.id lookups search this fragment's layout
		// rather than the whole activity.
		aq = new AQuery(getActivity(), view);
		initData();
		initDisplay();
		return view;


	}
	private void initDisplay() {
		aq.id(R.id.test_txt).text(TAG);
		aq.id(R.id.test_btn).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtil.toast(Toast.LENGTH_LONG, "Clicked Button in "+TAG);
				
				Intent intent = new Intent(getActivity(), P2pRcvPayPlanActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		
	}

	
}

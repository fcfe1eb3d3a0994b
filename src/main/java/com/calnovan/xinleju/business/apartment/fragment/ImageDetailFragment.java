/*
 * Fragment that shows one image over the whole page. newInstance stores the image address in the
 * arguments under "url". onCreate reads it back, and onCreateView loads it into the image view
 * with a placeholder drawable.
 */
package com.calnovan.xinleju.business.apartment.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;

/**
 * 户型图的一页：整页显示一张图片，地址由 newInstance 传入。
 */
public class ImageDetailFragment extends Fragment {

	private String imageUrl;

	/**
	 * Use this factory, not the constructor. The address lives in the arguments bundle, which the
	 * framework restores when it recreates the fragment; a value set only on a field would be
	 * lost.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment fragment = new ImageDetailFragment();
		final Bundle bundle = new Bundle();
		bundle.putString("url", imageUrl);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is null if the fragment was created without newInstance, and this line then
		// throws NullPointerException.
		imageUrl = getArguments().getString("url");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
		AQuery aq = new AQuery(getActivity(), view);
		BitmapUtil.loadImage(aq.id(R.id.iv_image_detail), imageUrl, BitmapUtil.getLoadImageOptionsEx(R.drawable.photo_normal));
		return view;
	}

}

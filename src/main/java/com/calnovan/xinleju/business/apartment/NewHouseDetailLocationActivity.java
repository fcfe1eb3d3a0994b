/*
 * Shows one marker on a Baidu map at the coordinates passed in the "lat" and "lon" string extras,
 * then pans the map to that point. onCreate sets up the map type, the marker and the camera.
 * onResume, onPause and onDestroy each forward the matching lifecycle event to the MapView, which
 * needs those calls to manage its own rendering.
 */
package com.calnovan.xinleju.business.apartment;

import android.os.Bundle;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.calnovan.xinleju.R;

/**
 * 楼盘位置：地图上标出 extras "lat"、"lon" 的坐标点。坐标缺失时与详情页一样落在固定的默认点。
 */
public class NewHouseDetailLocationActivity extends ApartmentBaseActivity {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_house_detail_location);
		AQuery aq = new AQuery(this);
		setLeftText(true);
		setCenter(true, "位置");
		mMapView = (MapView) aq.id(R.id.myMapView).getView();
		BaiduMap baiduMap = mMapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		String lat = getIntent().getStringExtra("lat");
		String lon = getIntent().getStringExtra("lon");
		LatLng point;
		// Both extras must be non-empty to be used; if either one is missing, the fixed default
		// point is shown instead. A non-numeric string makes Double.valueOf throw
		// NumberFormatException here.
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
			point = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
		} else {
			point = new LatLng(39.915191, 116.403882);
		}
		//构建Marker图标并显示
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		baiduMap.addOverlay(new MarkerOptions().position(point).icon(bitmap));
		// Runs after the marker is added and moves the view so that the marked point is at the
		// centre.
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}

/*
 * Shows one point from the intent extras on a Baidu map, with a text line for the address, memo
 * and optional distance beneath it. showLocation places a marker, pans to the point and zooms to
 * level 16. In the operType case it adds a second marker at the current Baidu location fix. The
 * MapView gets onResume, onPause and onDestroy from the matching activity callbacks, as the SDK
 * requires.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.fenvatia.entcc.R;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.util.baidu.BaiduLocationController;
import com.fenvatia.imdemo.util.baidu.DistanceUtils;

/**
 * 在地图上查看一个位置（聊天里的位置消息、外勤签到）。
 * extras：Latitude、Longitude、Address、memo；operType 为 "oper_type_other_and_myLatlng" 时同时标出我的位置并显示距离
 */
public class MapActivity extends Activity implements View.OnClickListener {

	private static final String OPER_TYPE_OTHER_AND_MY_LATLNG = "oper_type_other_and_myLatlng";

	protected MapView mMapView;
	protected BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_activity_map);
		findViewById(R.id.map_back).setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.map_view);
		mBaiduMap = mMapView.getMap();
		showLocation();
	}

	/** 标出 extras 里的位置；ShowMapActivity 改为选位置发送 */
	protected void showLocation() {
		// Missing coordinates default to 0, so an intent without extras puts the marker at 0, 0.
		double latitude = getIntent().getDoubleExtra("Latitude", 0);
		double longitude = getIntent().getDoubleExtra("Longitude", 0);
		String address = getIntent().getStringExtra("Address");
		String memo = getIntent().getStringExtra("memo");
		String operType = getIntent().getStringExtra("operType");

		LatLng point = new LatLng(latitude, longitude);
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.maker)));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));

		StringBuilder sb = new StringBuilder();
		if (!StringUtil.isEmpty(address)) {
			sb.append(address);
		}
		if (!StringUtil.isEmpty(memo)) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("备注：").append(memo);
		}
		if (OPER_TYPE_OTHER_AND_MY_LATLNG.equals(operType)) {
			// If getLocation returns null, the second marker and the distance line are both
			// skipped.
			BaiduLocationController.MyLocation my = BaiduLocationController.getinstance().getLocation();
			if (my != null) {
				LatLng myPoint = new LatLng(my.latitude, my.longittude);
				mBaiduMap.addOverlay(new MarkerOptions().position(myPoint).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.maker_2)));
				// getDistance takes longitude before latitude for each point. The value is rounded
				// for display under the meter label, e.g. 123.6 shows as 124.
				double distance = DistanceUtils.getDistance(longitude, latitude, my.longittude, my.latitude);
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append("距离我约 ").append(Math.round(distance)).append(" 米");
			}
		}
		// With no address, memo or distance, the raw coordinates are shown instead, e.g. "0.0,
		// 0.0" for a point that was never supplied.
		if (sb.length() == 0) {
			sb.append(latitude).append(", ").append(longitude);
		}
		((TextView) findViewById(R.id.map_address)).setText(sb.toString());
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
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.map_back) {
			finish();
		}
	}
}

/*
 * Lets the user pick a point on a Baidu map and returns it as a chat location. The showLocation
 * override sets up the send button, the tap listener and the reverse geocoder, and preselects the
 * last known location when one exists. Each map tap moves the selection through select and asks
 * the geocoder for an address; the address is kept only if it still matches the selected point.
 * selected and address are the state the send button reads. mGeoCoder is created in showLocation
 * and destroyed in onDestroy, so showLocation must have run before the activity is torn down.
 */
package com.fenvatia.imdemo.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.baidu.BaiduLocationController;

/**
 * 选一个位置发给聊天对象：默认是我的当前位置，点地图可改选别处。
 * 发送时返回 RESULT_OK 与 extras latitude、longitude、address
 */
public class ShowMapActivity extends MapActivity implements BaiduMap.OnMapClickListener,
		OnGetGeoCoderResultListener {

	private GeoCoder mGeoCoder;
	private TextView tvAddress;

	/** 选中的位置与地址，没有时为 null */
	private LatLng selected;
	private String address;

	@Override
	protected void showLocation() {
		View send = findViewById(R.id.map_send);
		send.setVisibility(View.VISIBLE);
		send.setOnClickListener(this);
		((TextView) findViewById(R.id.map_title)).setText("发送位置");
		tvAddress = (TextView) findViewById(R.id.map_address);

		// Turns on the my-location layer and tap handling, and zooms to level 16 before any point
		// is centred.
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setOnMapClickListener(this);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
		mGeoCoder = GeoCoder.newInstance();
		mGeoCoder.setOnGetGeoCodeResultListener(this);

		BaiduLocationController.MyLocation my = BaiduLocationController.getinstance().getLocation();
		// With no fix yet, location updates are started and the screen says there is no location.
		// selected stays null, so send is refused until the user taps the map.
		if (my == null) {
			BaiduLocationController.getinstance().startListener();
			tvAddress.setText(R.string.chat_activity_not_location);
		} else {
			// The known location already carries an address, so no geocoding request is made for
			// it.
			select(new LatLng(my.latitude, my.longittude), my.add);
		}
	}

	private void select(LatLng point, String address) {
		selected = point;
		this.address = address;
		// Clearing first keeps a single marker on the map.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.maker)));
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
		// Until an address is known the raw coordinates are shown; for example, a tap at 30.5,
		// 114.3 shows '30.5, 114.3'.
		tvAddress.setText(address == null ? point.latitude + ", " + point.longitude : address);
	}

	@Override
	public void onMapClick(LatLng point) {
		// The address is reset to null so the previous point's address cannot be sent with the new
		// point; the geocoder reply fills it in later.
		select(point, null);
		mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// POI taps leave the selection unchanged.
		return false;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// 只接受当前选中点的地址
		if (result != null && selected != null && result.getLocation() != null
				&& selected.latitude == result.getLocation().latitude
				&& selected.longitude == result.getLocation().longitude) {
			// A matching reply replaces the coordinate text and becomes the address that send
			// returns.
			address = result.getAddress();
			tvAddress.setText(address);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_send:
			// Send is refused until a point has been chosen.
			if (selected == null) {
				Toast.makeText(this, R.string.chat_activity_not_location, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("latitude", selected.latitude);
			data.putExtra("longitude", selected.longitude);
			// An address that never resolved is sent as an empty string, not null.
			data.putExtra("address", address == null ? "" : address);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			// Other ids are passed to MapActivity's handler.
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The geocoder is released before the parent's teardown runs.
		mGeoCoder.destroy();
		super.onDestroy();
	}
}

// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map). No map renderer is rebuilt: it
// is a plain View that holds its BaiduMap; the lifecycle calls have nothing to pause or free.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private BaiduMap mMap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		if (mMap == null) {
			mMap = new BaiduMap(this);
		}
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}

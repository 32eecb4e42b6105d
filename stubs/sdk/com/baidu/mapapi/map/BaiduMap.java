// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): the map state of a MapView.
// It keeps the overlays added and the centre and zoom asked for, draws nothing, and gives as
// snapshot a bitmap of the plain view.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapClickListener {
		public void onMapClick(LatLng point);

		public boolean onMapPoiClick(MapPoi poi);
	}

	public interface SnapshotReadyCallback {
		public void onSnapshotReady(Bitmap snapshot);
	}

	private MapView mMapView;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private LatLng mTarget;
	private float mZoom;
	private boolean mMyLocationEnabled;
	private OnMapClickListener mOnMapClickListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			mTarget = update.target;
		} else {
			mZoom = update.zoom;
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		mOverlays.add(overlay);
		return overlay;
	}

	public void clear() {
		mOverlays.clear();
	}

	/** Hands a bitmap of the view, at its size, to the callback on the main thread. */
	public void snapshot(final SnapshotReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mMapView.getWidth()), Math.max(1, mMapView.getHeight()),
						Bitmap.Config.ARGB_8888);
				mMapView.draw(new Canvas(bitmap));
				callback.onSnapshotReady(bitmap);
			}
		});
	}
}

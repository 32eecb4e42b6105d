// Stand-in for the Baidu search SDK's GeoCoder (com.baidu.mapapi.search.geocode). There is no
// geocoding service: a reverse lookup always answers, on the calling thread, with the point asked
// for and an address made from its coordinates, so a caller that waits for every point to get an
// address comes to an end.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		if (mListener == null) {
			return;
		}
		LatLng ll = option.location;
		mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(ll, addressOf(ll.latitude, ll.longitude)));
	}

	/** The address the stand-ins make from coordinates (LocationClient's too), e.g. "北纬39.900000 东经116.400000". */
	public static String addressOf(double latitude, double longitude) {
		return String.format(Locale.US, "%s%.6f %s%.6f", latitude >= 0 ? "北纬" : "南纬", Math.abs(latitude),
				longitude >= 0 ? "东经" : "西经", Math.abs(longitude));
	}

	/** After this the coder answers no more lookups. */
	public void destroy() {
		mListener = null;
	}
}

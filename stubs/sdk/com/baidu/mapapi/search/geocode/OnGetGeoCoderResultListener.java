// Stand-in for the Baidu search SDK's OnGetGeoCoderResultListener
// (com.baidu.mapapi.search.geocode): receives a GeoCoder's answers.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	public void onGetGeoCodeResult(GeoCodeResult result);

	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}

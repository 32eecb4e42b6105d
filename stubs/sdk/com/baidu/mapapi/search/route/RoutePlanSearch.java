// Stand-in for the Baidu search SDK's RoutePlanSearch (com.baidu.mapapi.search.route). The app
// sets it up and frees it but plans no route, so it only holds its listener.
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener mListener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public void destroy() {
		mListener = null;
	}
}

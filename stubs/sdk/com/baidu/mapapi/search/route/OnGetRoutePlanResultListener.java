// Stand-in for the Baidu search SDK's OnGetRoutePlanResultListener
// (com.baidu.mapapi.search.route): receives a RoutePlanSearch's routes.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
	public void onGetDrivingRouteResult(DrivingRouteResult result);

	public void onGetTransitRouteResult(TransitRouteResult result);

	public void onGetWalkingRouteResult(WalkingRouteResult result);
}

// Stand-in for the Baidu search SDK's DrivingRouteResult (com.baidu.mapapi.search.route): a driving
// route, which the app never asks for.
package com.baidu.mapapi.search.route;

public class DrivingRouteResult {
}

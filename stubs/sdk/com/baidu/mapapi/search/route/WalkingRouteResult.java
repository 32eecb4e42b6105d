// Stand-in for the Baidu search SDK's WalkingRouteResult (com.baidu.mapapi.search.route): a walking
// route, which the app never asks for.
package com.baidu.mapapi.search.route;

public class WalkingRouteResult {
}

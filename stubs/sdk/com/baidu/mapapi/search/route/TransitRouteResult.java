// Stand-in for the Baidu search SDK's TransitRouteResult (com.baidu.mapapi.search.route): a transit
// route, which the app never asks for.
package com.baidu.mapapi.search.route;

public class TransitRouteResult {
}

// Stand-in for the Baidu search SDK's GeoCodeResult (com.baidu.mapapi.search.geocode): the answer
// to an address-to-point lookup, which the app never asks for.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}

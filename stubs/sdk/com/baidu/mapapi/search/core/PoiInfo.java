// Stand-in for the Baidu search SDK's PoiInfo (com.baidu.mapapi.search.core): a named place.
package com.baidu.mapapi.search.core;

public class PoiInfo {
	public String name;
	public String address;
}

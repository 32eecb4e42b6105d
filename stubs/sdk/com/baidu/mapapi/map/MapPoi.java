// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map): a point of interest tapped on
// the map (the parameter of BaiduMap.OnMapClickListener.onMapPoiClick).
package com.baidu.mapapi.map;

public class MapPoi {
}

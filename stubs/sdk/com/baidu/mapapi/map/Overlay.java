// Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map): what BaiduMap.addOverlay
// hands back for the options given.
package com.baidu.mapapi.map;

public class Overlay {
	Overlay() {
	}
}

// Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi.map): the options of one
// overlay, which BaiduMap.addOverlay turns into that overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay newOverlay();
}

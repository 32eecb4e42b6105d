// Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): the overlay a MarkerOptions
// adds.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
	Marker() {
	}
}

// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location): receives the
// fixes a LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
	public void onReceiveLocation(BDLocation location);
}

// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): how a
// LocationClient reports fixes.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	boolean openGps;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	/** Whether GPS fixes are used; without it only the other providers' fixes are. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * Coordinate system asked for. Fixes are reported as Android's LocationManager has them, with no
	 * conversion.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Interval in ms between reports; 0 reports once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}

// Stand-in for the Baidu location SDK: the options a LocationClient is given.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode locationMode = LocationMode.Battery_Saving;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;
	boolean openGps;
	boolean locationNotify;
	boolean ignoreKillProcess;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}
}

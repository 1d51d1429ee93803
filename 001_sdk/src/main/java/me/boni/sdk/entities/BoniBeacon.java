package me.boni.sdk.entities;

import java.util.List;

public class BoniBeacon{
	/**
	 * uuid, major and minor stay null unless a matching manufacturer record is found.
	 */
	private String deviceAddress, deviceName, major, minor ,uuid;
	
	private List<AdRecord> records;
	private int rssi, oneMeterRssi;
	private static final String TAG = "BoniBeacon";
	

	public BoniBeacon(String deviceAddress, int rssi, List<AdRecord> records){
		this.deviceAddress = deviceAddress;
		this.rssi = rssi;
		this.records = records;
		for(AdRecord adRecord:records){
			// 9: complete local name record
			if(adRecord.getType()==9){
				deviceName = AdRecord.getName(adRecord);
			}
			// -1: manufacturer specific data record (0xFF)
			if(adRecord.getType() == -1){
				byte []b = adRecord.getData();
				if(b != null && b.length > 0){
					// The last byte is read as a negative value from -256 to -1, so 0xC5 (197)
					// gives -59.
					oneMeterRssi = (int) (b[b.length-1] & 0xFF) - 256;
				}
			}
			// Expects a 50-character string: characters 8-39 become the 32-character uuid, 40-43
			// the major and 44-47 the minor. If several records match, the last one wins.
			if(adRecord != null && adRecord.getType() == -1 && adRecord.toString().length() == 50){
				char[] dataArray = adRecord.toString().toCharArray();
				uuid = "";
				for(int i=8;i<40;i++){
					uuid+=dataArray[i];
				}
				major = "";
				for(int i=40;i<44;i++){
					major+=dataArray[i];
				}
				minor = "";
				for(int i=44;i<48;i++){
					minor+=dataArray[i];
				}
			}
		}
	}
	
	public String getDeviceAddress(){
		return deviceAddress;
	}
	public static String getTag() {
		return TAG;
	}
	public String getDeviceName() {
		return deviceName;
	}
	
	public int getRssi() {
		return rssi;
	}
	
	public List<AdRecord> getRecords() {
		return records;
	}
	public int getOneMeterRssi(){
		return oneMeterRssi;
	}
	public String getUuid(){
		return uuid;
	}
	public String getMajor(){
		return major;
	}
	public String getMinor(){
		return minor;
	}
	@Override
	public String toString() {
		return "DeviceName: "+ getDeviceName() + "Rssi: [" + rssi+"], Major: " + getMajor() + ", Minor: " + getMinor();
	}
	

}

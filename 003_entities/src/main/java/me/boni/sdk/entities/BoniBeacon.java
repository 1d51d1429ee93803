package me.boni.sdk.entities;

import java.util.List;

/**
 * Base beacon class
 *
 */

public class BoniBeacon {

    private static final String TAG = "Beacon";

    private String deviceName;
    private String deviceAddress;
    private int rssi;
    private List<AdRecord> records;

    private int oneMeterRssi;
    private long lastMilis;

    private String uuid;
    private String major;
    private String minor;

    public BoniBeacon(String address, int rssi, List<AdRecord> records) {
        this.setDeviceAddress(address);
        this.setRssi(rssi);
        this.setRecords(records);

        for (AdRecord record : records) {
            if (record.getType() == AdRecord.COMPLETE_NAME) {
                this.setDeviceName(AdRecord.dataAsText(record));
            }
            if (record.getType() == AdRecord.MANUFACTURER_DATA) {
                int lastArrPos = record.getData().length-1;
                this.setOneMeterRssi(((record.getData()[lastArrPos]) & 0xFF) - 256);
            }

            if (record != null && record.getType() == AdRecord.MANUFACTURER_DATA && record.toString().length() == 50) {
                char[] hex = record.toString().toCharArray();
                this.uuid = "";
                for(int i = 8; i < 40; i++) this.uuid += hex[i];

                this.major = "";
                for(int i = 40; i < 44; i++) this.major += hex[i];

                this.minor = "";
                for(int i = 44; i < 48; i++) this.minor += hex[i];
            }
        }
    }

    /**
     The Bluetooth device address exposed by the beacon
     */

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     The unique name assigned to the beacon
     */

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     The measured signal strength of the received signal
     */

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     This is the advertising packet itself divided up into individual records
     */

    public List<AdRecord> getRecords() {
        return records;
    }

    public void setRecords(List<AdRecord> records) {
        this.records = records;
    }

    public int getOneMeterRssi() {
        return oneMeterRssi;
    }

    public void setOneMeterRssi(int oneMeterRssi) {
        this.oneMeterRssi = oneMeterRssi;
    }

    public long getLastMilis() {
        return lastMilis;
    }

    public void setLastMilis(long lastMilis) {
        this.lastMilis = lastMilis;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajor() {
        return major;
    }

    public int getMajorDecimal() {
        return Integer.parseInt(major, 16);
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public int getMinorDecimal() {
        return Integer.parseInt(minor, 16);
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    @Override
    public String toString() {
        return deviceName + " [" + rssi + "], Major: " + major + " Minor: " + minor + " Records: " + records.toString();
    }
}

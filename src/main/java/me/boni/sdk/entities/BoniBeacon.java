/*
 * Holds one scanned beacon. The constructor takes the address, signal strength and advertising
 * records, then walks the records to fill in the name, the one-meter signal value and the uuid,
 * major and minor strings. Getters and setters expose these fields. lastMilis is only stored and
 * returned here, and nothing in this class derives it.
 */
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

    /**
     * Records are scanned in order, so when several records match, the last one sets each derived
     * field. Fields with no matching record stay null or 0.
     */
    public BoniBeacon(String deviceAddress, int rssi, List<AdRecord> records){
        this.deviceAddress = deviceAddress;
        this.rssi = rssi;
        this.records = records;
        for(AdRecord adRecord:records){
            if(adRecord.getType()==AdRecord.COMPLETE_NAME){
                deviceName = AdRecord.dataAsText(adRecord);
            }
            // -1: manufacturer specific data record (0xFF)
            if(adRecord.getType() == -1){
                byte []b = adRecord.getData();
                if(b != null && b.length > 0){
                    // Maps the last byte into the range -256..-1, e.g. byte 0xC5 gives 197 - 256 =
                    // -59.
                    oneMeterRssi = (b[b.length-1] & 0xFF) - 256;
                }
            }
            // Depends on the record's string form being exactly 50 characters long. Characters
            // 8-39 become the uuid (32 characters), 40-43 the major and 44-47 the minor, and the
            // rest are ignored.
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
        // Reads major as base 16, e.g. "00FF" gives 255. Throws NumberFormatException when major
        // is null or not hex.
        return Integer.parseInt(major, 16);
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public int getMinorDecimal() {
        // Same base-16 reading as getMajorDecimal, so a minor of "000A" gives 10.
        return Integer.parseInt(minor, 16);
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    @Override
    public String toString() {
        // A name, major or minor that was never found prints as "null".
        return deviceName + " [" + rssi + "], Major: " + major + " Minor: " + minor + " Records: " + records.toString();
    }
}

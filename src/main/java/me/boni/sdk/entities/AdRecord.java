/*
 * Splits raw advertising bytes into length-type-data records and offers helpers to read them back
 * as text, little-endian 16-bit values, service payloads and hex. parseRecords is the entry point:
 * it builds each AdRecord, whose type code toString and the service-data helpers then match
 * against the constants below. The static helpers read the record's data array directly, so they
 * see exactly the bytes the parser copied.
 */
package me.boni.sdk.entities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdRecord {
    // Data Types.
    public final static int FLAGS = 0x01;

    public final static int UUIDS_16_PARTIAL = 0x02;

    public final static int UUIDS_16_COMPLETE = 0x03;

    public final static int UUIDS_32_PARTIAL = 0x04;

    public final static int UUIDS_32_COMPLETE = 0x05;

    public final static int UUIDS_128_PARTIAL = 0x06;

    public final static int UUIDS_128_COMPLETE = 0x07;

    public final static int SHORT_NAME = 0x08;

    public final static int COMPLETE_NAME = 0x09;

    public final static int TX_POWER = 0x0A;

    public final static int CONNECTION_INTERVAL = 0x12;

    public final static int SERVICE_DATA = 0x16;

    public final static int MANUFACTURER_DATA = 0xFF;

    /**
     * Walks the buffer record by record, where each record's length byte counts its type byte plus
     * its data. Example: bytes 02 01 06 give length 2, type 1 and data [06], and the cursor moves
     * from 0 to 3. Parsing stops at a zero length, a zero type or the end of the buffer.
     */
    public static List<AdRecord> parseRecords(byte[] advData) {
        List<AdRecord> records = new ArrayList<AdRecord>();

        // 1st byte is record length. The minimum length is 2.
        // If minimum length is not satisfied, bytes for this record may be padded with zeros.
        // Start processing from first byte by default.
        for (int currentPos = 0; currentPos < advData.length; ) {
            int length = advData[currentPos++] & 0xFF;
            if (length == 0 || currentPos >= advData.length) {
                break;
            }

            // The type byte is read without masking, so type values above 0x7F come out negative.
            int type = advData[currentPos];
            if (type == 0) {
                break;
            }

            // Start copying the data from currentPos till length - 1
            byte[] data = Arrays.copyOfRange(advData, currentPos + 1, currentPos + length);
            records.add(new AdRecord(length, type, data));

            // Advance to next AD record, note that currentPos was already advanced by
            // 1, please check above.
            currentPos += length;
        }

        return records;
    }

    /**
     * Decodes with the platform default charset.
     */
    public static String dataAsText(AdRecord adrecord) {
        return new String(adrecord.data);
    }

    /**
     * Reads the first two data bytes little-endian, so [0x0F, 0x18] gives 0x180F. Other record
     * types give -1, and fewer than two data bytes throws.
     */
    public static int serviceUuid16(AdRecord adrecord) {
        if (adrecord.type != SERVICE_DATA) {
            return -1;
        }

        // First 2 bytes (16 bits) are for UUID.
        return (adrecord.data[0] & 0xff) + ((adrecord.data[1] & 0xff) << 8);
    }

    public static int dataAsUint16(AdRecord adrecord) {
        return (adrecord.data[0] & 0xff) + ((adrecord.data[1] & 0xff) << 8);
    }

    /**
     * Returns the payload after the two-byte UUID that serviceUuid16 reads, or null for other
     * record types.
     */
    public static byte[] serviceData(AdRecord adrecord) {
        if (adrecord.type != SERVICE_DATA) {
            return null;
        }

        // First 2 bytes (16 bits) are for UUID.
        return Arrays.copyOfRange(adrecord.data, 2, adrecord.data.length);
    }

    /**
     * Holds the raw length byte, so it counts the type byte and is one more than data.length when
     * the buffer was long enough.
     */
    private int length;
    private int type;
    private byte[] data;

    public AdRecord(int length, int type, byte[] data) {
        this.length = length;
        this.type = type;
        this.data = data;
    }

    public int getLength() {
        return length;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        switch (type) {
            case FLAGS:
                return "Flags:[" + bytesToHex(data) + "]";
            case UUIDS_16_PARTIAL:
            case UUIDS_16_COMPLETE:
                return "UUIDs:[" + bytesToHex(data) + "]";
            case SHORT_NAME:
            case COMPLETE_NAME:
                return "Name:[" + new String(data) + "]";
            case TX_POWER:
                // bytesToInt decodes only 2- or 4-byte arrays, so a TX power record of any other
                // length prints 0.
                return "Transmit Power:[" + bytesToInt(data) + "]";
            case CONNECTION_INTERVAL:
                return "Connect Interval:[" + new String(data) + "]";
            case SERVICE_DATA:
                return "Service Data:[" + bytesToHex(data) + "]";
            default:
                return bytesToHex(data) + "";
        }
    }

    protected final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase digits, high nibble first, so 0xA5 gives "A5" and an empty
     * array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads big-endian. The top byte of a 4-byte array is left unmasked so the value keeps its
     * sign, and any length other than 2 or 4 returns 0.
     */
    public static int bytesToInt(byte[] bytes) {
        int val = 0;
        if (bytes.length == 4) {
            val = bytes[0] << 3*8 | (bytes[1] & 0xFF) << 2*8 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
        }else if (bytes.length == 2) {
            val = (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF);
        }
        return val;
    }
}

/*
 * Checks the entity layer under Robolectric: AdRecord splitting a raw scan record into typed
 * records and reading service data, BoniBeacon reading its name, uuid, major, minor and one-meter
 * rssi from those records, and BoniRegion and BoniRegionState surviving a Parcel round trip.
 */
package me.boni.sdk.entities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HexFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntitiesTest {
    /**
     * This string is the 50 characters BoniBeacon expects. Characters 8-39 give the uuid, 40-43
     * give major "0102" (258), 44-47 give minor "000B" (11), and the final C5 gives -59.
     */
    static final String MANUFACTURER = "4C000215E2C56DB5DFFB48D2B060D0F5A71096E00102000BC5";
    // Flags, manufacturer data (iBeacon), complete name "Boni", then zero padding.
    static final byte[] SCAN_RECORD = HexFormat.of().parseHex("020106" + "1AFF" + MANUFACTURER + "0509426F6E69" + "000000");

    @Test
    public void parsesAnAdvertisementIntoItsRecords() {
        List<AdRecord> records = AdRecord.parseRecords(SCAN_RECORD);
        // Only three records come back: the trailing zero bytes produce no record.
        assertEquals(3, records.size());
        assertEquals(AdRecord.FLAGS, records.get(0).getType());
        assertEquals(-1, records.get(1).getType());
        assertEquals(MANUFACTURER, records.get(1).toString());
        assertEquals(AdRecord.COMPLETE_NAME, records.get(2).getType());

        AdRecord serviceData = AdRecord.parseRecords(HexFormat.of().parseHex("05160F186400")).get(0);
        // The two uuid bytes 0F 18 are read low byte first, giving 0x180F. The remaining bytes are
        // returned as the service data.
        assertEquals(0x180F, AdRecord.serviceUuid16(serviceData));
        assertArrayEquals(new byte[] {0x64, 0x00}, AdRecord.serviceData(serviceData));
        // A record of another type (flags) gives -1 and null instead of throwing.
        assertEquals(-1, AdRecord.serviceUuid16(records.get(0)));
        assertNull(AdRecord.serviceData(records.get(0)));
    }

    @Test
    public void readsABeaconFromItsRecords() {
        BoniBeacon beacon = new BoniBeacon("00:11:22:33:44:55", -70, AdRecord.parseRecords(SCAN_RECORD));
        assertEquals("Boni", beacon.getDeviceName());
        assertEquals("E2C56DB5DFFB48D2B060D0F5A71096E0", beacon.getUuid());
        assertEquals("0102", beacon.getMajor());
        assertEquals(258, beacon.getMajorDecimal());
        assertEquals("000B", beacon.getMinor());
        assertEquals(11, beacon.getMinorDecimal());
        assertEquals(-59, beacon.getOneMeterRssi());

        // This is a manufacturer record with no data bytes, so no 50-character record exists and
        // uuid, major and minor stay null.
        BoniBeacon empty = new BoniBeacon("00:11:22:33:44:55", -70, AdRecord.parseRecords(new byte[] {1, (byte) 0xFF}));
        assertNull(empty.getUuid());
        assertNull(empty.getMajor());
        assertNull(empty.getMinor());
    }

    @Test
    public void regionsComeBackWholeFromAParcel() {
        BoniRegion region = new BoniRegion("desk", "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", "1", "2");
        // The region stores the uuid with its dashes removed.
        assertEquals("E2C56DB5DFFB48D2B060D0F5A71096E0", region.getUuid());
        BoniRegion copy = roundTrip(region, BoniRegion.CREATOR);
        assertEquals("desk", copy.getIdentifier());
        assertEquals(region.getUuid(), copy.getUuid());
        assertEquals("1", copy.getMajor());
        assertEquals("2", copy.getMinor());

        BoniRegionState state = new BoniRegionState(region);
        state.setSightings(3);
        state.setEntered(true);
        BoniRegionState stateCopy = roundTrip(state, BoniRegionState.CREATOR);
        assertEquals("desk", stateCopy.getRegion().getIdentifier());
        assertEquals(region.getUuid(), stateCopy.getRegion().getUuid());
        assertEquals(3, stateCopy.getSightings());
        // The region hash stored in the copy equals the original region's hashCode, and the exited
        // flag comes back false because it was never set.
        assertEquals(region.hashCode(), stateCopy.getRegionHash());
        assertTrue(stateCopy.getEntered());
        assertFalse(stateCopy.getExited());
    }

    static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding to 0 makes the creator read from the start of what was just written, not from
        // the end.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }
}

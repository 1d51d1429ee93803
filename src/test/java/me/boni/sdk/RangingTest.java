/*
 * Drives BoniBeaconManager under Robolectric through AndroidHost. setUp gives each test a fresh
 * host with the radio on and LE supported. hear feeds one scan record built from a uuid and
 * major/minor, and second idles the main looper for one second so the manager delivers a pass to
 * its listeners. Recorder keeps every pass and every nearest beacon so that tests can count them.
 * The tests cover filtering by uuid, restarting and stopping, listeners registered around the
 * service connection, a radio without LE or without an adapter, and when a beacon counts as
 * nearest.
 */
package me.boni.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import me.boni.sdk.entities.BoniBeacon;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import standin.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class RangingTest {
    /**
     * Written as 32 hex digits with no dashes, the same form BoniBeacon cuts out of the record, so
     * getUuid compares equal.
     */
    static final String UUID = "E2C56DB5DFFB48D2B060D0F5A71096E0";
    static final String OTHER = "00112233445566778899AABBCCDDEEFF";

    static class Recorder implements BoniBeaconListener {
        final List<BoniBeacon> nearest = new ArrayList<>();
        final List<List<BoniBeacon>> passes = new ArrayList<>();

        @Override public void onNearestRangedBeacon(BoniBeacon beacon) { nearest.add(beacon); }
        /**
         * Stores a copy so each recorded pass stays exactly as delivered, even if the caller
         * reuses its list.
         */
        @Override public void onRangedBeacons(List<BoniBeacon> beacons) { passes.add(new ArrayList<>(beacons)); }
    }

    AndroidHost host;
    Recorder recorder = new Recorder();
    BoniBeaconManager manager;

    @Before
    public void setUp() {
        host = new AndroidHost();
        host.setRadio(true, true);
        manager = new BoniBeaconManager(host, recorder);
    }

    void hear(String address, int rssi, String uuid, String majorMinor) {
        // The uuid and major/minor are spliced into a fixed record so they land at the offsets
        // BoniBeacon reads. The trailing C5 makes oneMeterRssi -59.
        host.advertise(address, rssi, HexFormat.of().parseHex("0201061AFF4C000215" + uuid + majorMinor + "C5"));
    }

    static void second() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void start(String uuid) {
        manager.startRanging(uuid);
        // Running the main looper delivers the posted onServiceConnected, so the connection is
        // live before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rangesTheBeaconsOfTheUuidAndTheNearest() {
        start(UUID);
        hear("00:11:22:33:44:01", -60, UUID, "00010002");
        hear("00:11:22:33:44:02", -75, UUID, "00030004");
        // This is the strongest signal, but it belongs to another uuid, so it must be missing from
        // the pass and cannot be nearest.
        hear("00:11:22:33:44:03", -40, OTHER, "00010002");
        second();
        assertEquals(1, recorder.passes.size());
        List<BoniBeacon> beacons = recorder.passes.get(0);
        // Sorting by address makes the indexes below independent of the order the manager returns.
        beacons.sort((a, b) -> a.getDeviceAddress().compareTo(b.getDeviceAddress()));
        assertEquals(2, beacons.size());
        assertEquals("00:11:22:33:44:01", beacons.get(0).getDeviceAddress());
        assertEquals("0001", beacons.get(0).getMajor());
        assertEquals("0002", beacons.get(0).getMinor());
        assertEquals(-60, beacons.get(0).getRssi());
        assertEquals("00:11:22:33:44:02", beacons.get(1).getDeviceAddress());
        assertEquals(1, recorder.nearest.size());
        assertEquals("00:11:22:33:44:01", recorder.nearest.get(0).getDeviceAddress());

        second();
        assertEquals(2, recorder.passes.size());
        // A second with nothing heard gives an empty pass, so beacons are not carried over from
        // earlier passes. An empty pass reports no nearest beacon.
        assertTrue(recorder.passes.get(1).isEmpty());
        assertEquals(1, recorder.nearest.size());
    }

    @Test
    public void stopRangingRemovesTheScanAndThePasses() {
        start(UUID);
        manager.stopRanging();
        // The second call must not throw. AndroidHost.unbindService throws
        // IllegalArgumentException for a connection that is no longer bound.
        manager.stopRanging();
        assertTrue(shadowOf(host.adapter()).getLeScanCallbacks().isEmpty());
        second();
        second();
        assertTrue(recorder.passes.isEmpty());
    }

    @Test
    public void listenersRegisteredBeforeAndAfterTheConnectionGetPasses() {
        Recorder before = new Recorder(), after = new Recorder();
        // before is registered while the binder is still queued and after once it has been
        // delivered. Both must get the next pass, and unregistering before stops only its passes.
        manager.startRanging(UUID);
        manager.registerListener(before);
        shadowOf(Looper.getMainLooper()).idle();
        manager.registerListener(after);
        second();
        assertEquals(1, before.passes.size());
        assertEquals(1, after.passes.size());
        manager.unregisterListener(before);
        second();
        assertEquals(1, before.passes.size());
        assertEquals(2, after.passes.size());
    }

    @Test
    public void startRangingAgainRangesTheNewUuid() {
        start(UUID);
        start(OTHER);
        hear("00:11:22:33:44:01", -60, UUID, "00010002");
        hear("00:11:22:33:44:02", -70, OTHER, "00010002");
        second();
        assertEquals(1, recorder.passes.size());
        assertEquals(1, recorder.passes.get(0).size());
        assertEquals(OTHER, recorder.passes.get(0).get(0).getUuid());
    }

    @Test
    public void radioOffOrNoLeSupportIsReportedAndRangingGoesOn() {
        host.setRadio(false, false);
        start(UUID);
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        // The prompt is started from a non-Activity context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("No LE Support.", ShadowToast.getTextOfLatestToast());
        hear("00:11:22:33:44:01", -60, UUID, "00010002");
        second();
        // Advertisements are still ranged even though the radio reports off and no LE support.
        assertEquals(1, recorder.passes.get(0).size());
    }

    @Test
    public void withoutAnAdapterRangingStartsAndStops() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        start(UUID);
        second();
        assertEquals(1, recorder.passes.size());
        manager.stopRanging();
        second();
        assertEquals(1, recorder.passes.size());
    }

    /**
     * Clears earlier nearest reports, hears one advertisement per rssi (the first from :55, the
     * rest from :66) and runs one second. It returns the nearest rssi, or 0 when none was
     * reported.
     */
    int nearestRssiAfterOneSecond(int... rssis) {
        recorder.nearest.clear();
        for (int i = 0; i < rssis.length; i++) {
            hear(i == 0 ? "00:11:22:33:44:55" : "00:11:22:33:44:66", rssis[i], UUID, "0001000" + i);
        }
        second();
        return recorder.nearest.isEmpty() ? 0 : recorder.nearest.get(0).getRssi();
    }

    @Test
    public void nearestNeedsAStrongSignalOrAClearLead() {
        start(UUID);
        assertEquals(0, nearestRssiAfterOneSecond(-92));
        assertEquals(-91, nearestRssiAfterOneSecond(-91));
        assertEquals(-93, nearestRssiAfterOneSecond(-93, -96));
        assertEquals(-93, nearestRssiAfterOneSecond(-96, -93));
        assertEquals(0, nearestRssiAfterOneSecond(-93, -94));
    }
}

/*
 * Replays an advertisement file through AndroidHost into a BoniBeaconManager and prints each
 * ranging pass the manager reports. The loop feeds each advertisement to the host and lets the
 * main looper run one second for each blank line. The two listener callbacks share the second
 * counter with that loop. startRanging has to run before the first advertisement is heard, and
 * stopRanging runs only after the final second has passed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HexFormat;
import java.util.List;

import me.boni.sdk.BoniBeaconListener;
import me.boni.sdk.BoniBeaconManager;
import me.boni.sdk.entities.BoniBeacon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.AndroidHost;

/**
 * An app ranging beacons, over the stand-in radio in stubs/. Plays the file named by
 * -Dadvertisements: "uuid <32 hex digits>", then "<address> <rssi> <scan record in hex>" per
 * advertisement heard, and a blank line for each second that passes.
 */
@RunWith(RobolectricTestRunner.class)
public class RangingExample {
    /**
     * Counts passes from 1. onRangedBeacons prints the current value and then advances it, while
     * the nearest line prints it without advancing.
     */
    int second = 1;

    @Test
    public void play() throws Exception {
        AndroidHost host = new AndroidHost();
        host.setRadio(true, true);
        BoniBeaconManager manager = new BoniBeaconManager(host, new BoniBeaconListener() {
            @Override
            public void onNearestRangedBeacon(BoniBeacon beacon) {
                System.out.println("second " + second + ": nearest " + describe(beacon));
            }

            @Override
            public void onRangedBeacons(List<BoniBeacon> beacons) {
                System.out.println("second " + second++ + ": " + beacons.size() + " beacon(s) ranged");
                for (BoniBeacon beacon : beacons) {
                    System.out.println("  " + describe(beacon));
                }
            }
        });
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("advertisements")));
        // The first line reads "uuid <hex>", so field 1 after splitting on whitespace is the uuid
        // to range.
        manager.startRanging(lines.get(0).split("\\s+")[1]);
        for (String line : lines.subList(1, lines.size())) {
            // A blank line is one elapsed second, which gives the manager's pending work on the
            // main looper a chance to run.
            if (line.isBlank()) {
                passOneSecond();
            } else {
                // Trimming first keeps leading spaces from producing an empty field 0, which would
                // shift the address, rssi and record.
                String[] fields = line.trim().split("\\s+");
                host.advertise(fields[0], Integer.parseInt(fields[1]), HexFormat.of().parseHex(fields[2]));
            }
        }
        // One more second after the file ends, so advertisements after the last blank line still
        // make it into a pass.
        passOneSecond();
        manager.stopRanging();
        System.out.println("stopped ranging");
    }

    static void passOneSecond() {
        // idleFor advances Robolectric's main-looper clock by one second and runs every task due
        // by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String describe(BoniBeacon beacon) {
        return beacon.getDeviceAddress() + " uuid " + beacon.getUuid() + " major " + beacon.getMajor()
                + " minor " + beacon.getMinor() + " rssi " + beacon.getRssi();
    }
}

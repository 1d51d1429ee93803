/*
 * Callbacks through which ranging results, the nearest beacon and the full list, reach clients.
 */
package me.boni.sdk;

import java.util.List;

import me.boni.sdk.entities.BoniBeacon;

public interface BoniBeaconListener {
	public void onNearestRangedBeacon(BoniBeacon beacon);
	public void onRangedBeacons(List<BoniBeacon> beacons);
}

/*
 * Bound service that scans for Bluetooth LE advertisements and, about once a second, reports the
 * beacons matching the bound UUID. Scan callbacks store the latest reading per device address in a
 * shared map. A repeating handler task drains that map, filters it, picks a nearest beacon and
 * notifies every registered listener. Scanning and the task start in onBind and stop in onUnbind.
 */
package me.boni.sdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.boni.sdk.entities.AdRecord;
import me.boni.sdk.entities.BoniBeacon;

public class BoniBeaconService extends Service implements
		LeScanCallback {
	public static final String UUID_TAG = "uuid_tag";
	private final ArrayList<BoniBeaconListener> listeners = new ArrayList<BoniBeaconListener>();
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Keyed by device address, so only the last reading of each device within an interval
	 * survives; access is synchronized on the map itself.
	 */
	HashMap<String, BoniBeacon> mBeacons = new HashMap<String, BoniBeacon>();
	
	/**
	 * Minimum RSSI gap, in dBm, between the strongest and second strongest beacon for the
	 * strongest to count as nearest regardless of minRssi.
	 */
	private int offset = 3; // floats from the real distance not be perfect, so adjust it to distance acuately
	private int minRssi = -92; //min rssi to treat as true
	private String uuid = "";
	public class LocalBinder extends Binder {
		BoniBeaconService getService() {
	            return BoniBeaconService.this;
	        }
	    }

	    private final IBinder mBinder = new LocalBinder();
	@Override
	public IBinder onBind(Intent intent) {
		// Read before scanning starts; the task compares each beacon's UUID against it
		// case-insensitively.
		uuid = intent.getStringExtra(UUID_TAG);
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Asks to enable Bluetooth if it is unavailable or turned off.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(enableBtIntent);
		}

		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "No LE Support.", Toast.LENGTH_SHORT).show();
		}
		startScan();
		startRepeatingTask();
		return mBinder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		stopScan();
		return super.onUnbind(intent);
	}
	public void registerListener(BoniBeaconListener listener){
		listeners.add(listener);
	}
	public void unregisterListener(BoniBeaconListener listener){
		listeners.remove(listener);
	}
    private int INTERVAL = 1000;
    Handler mHandlerRepeat = new Handler();
	Runnable mHandlerTask = new Runnable()
	{
	     @Override 
	     public void run() {
	    	 List<BoniBeacon> beaconArray = new ArrayList<BoniBeacon>();
	    	 // Copy and clear under the lock so the next interval starts empty while scan
	    	 // callbacks keep writing.
	    	 synchronized(mBeacons){
	    		 beaconArray.addAll(mBeacons.values());
	    		 mBeacons.clear();
	    	 }
	    	 List<BoniBeacon> filteredList = new ArrayList<BoniBeacon>();
	    	 for(int i=0;i<beaconArray.size();i++){
	    		 BoniBeacon beacon = beaconArray.get(i);
	    		 if(beacon != null && uuid.equalsIgnoreCase(beacon.getUuid())){
	    			 filteredList.add(beacon);
	    		 }
	    	 }
	    	 
	    	 int nearestrssi = Integer.MIN_VALUE,secondrssi = Integer.MIN_VALUE;
	    	 BoniBeacon nearestBeacon = null;
	    	 
	    	 // Single pass keeping the top two RSSI values; a beacon tying the current best only
	    	 // raises secondrssi.
	    	 for(int i=0;i<filteredList.size();i++){
	    		 BoniBeacon beacon = filteredList.get(i);
	    		 if(beacon.getRssi() > nearestrssi){
	    			 nearestBeacon = beacon;
	    			 secondrssi = nearestrssi;
	    			 nearestrssi = beacon.getRssi();
	    		 }else if(beacon.getRssi() > secondrssi){
	    			 secondrssi = beacon.getRssi();
	    		 }
	    	 }
	    	 // Nearest is kept if its gap to the runner-up is at least offset, otherwise only if
	    	 // stronger than minRssi. Example: -70 and -72 differ by 2, below 3, but -70 > -92 so
	    	 // it stays; a lone -93 is dropped.
	    	 if(nearestrssi != Integer.MIN_VALUE){
	    		 if(secondrssi != Integer.MIN_VALUE){
	    			 if(offset <= nearestrssi - secondrssi){
	    				 
	    			 }else{
	    				 if(nearestrssi <= minRssi){
	    					 nearestBeacon = null;
	    				 }
	    			 }
	    		 }else{
	    			 if(nearestrssi <= minRssi){
	    				 nearestBeacon = null;
	    			 }
	    		 }
	    		 
	    	 }else{
	    		 nearestBeacon = null;
	    	 }
	    	 
	    	 
	    	 
	    	 if(nearestBeacon != null){
	    		 for(int i=0;i<listeners.size();i++){
	 	    		listeners.get(i).onNearestRangedBeacon(nearestBeacon);
		 	     }
	    	 }
	    	 
	    	 // Called every tick, even with an empty list; all listeners receive the same list
	    	 // instance.
	    	 for(int i=0;i<listeners.size();i++){
	    		 listeners.get(i).onRangedBeacons(filteredList);
	    	 }
	    	 
	         // Reposting at the end repeats the task about every INTERVAL milliseconds until
	         // stopRepeatingTask removes it.
	         mHandlerRepeat.postDelayed(mHandlerTask, INTERVAL);
	    }
	};

	void startRepeatingTask()
	{
	     // Runs the first tick synchronously; that tick then schedules the rest.
	     mHandlerTask.run(); 
	}

	void stopRepeatingTask()
	{
		mHandlerRepeat.removeCallbacks(mHandlerTask);
	}
	private void startScan() {
		if(mBluetoothAdapter != null){
			mBluetoothAdapter.startLeScan(new UUID[0], this);
		}
	}

	private void stopScan() {
		if(mBluetoothAdapter != null){
			mBluetoothAdapter.stopLeScan(this);
		}
		stopRepeatingTask();
		mHandlerRepeat = null;
	}
	

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		List<AdRecord> records = AdRecord.parseRecords(scanRecord);
		// Each advertisement becomes a BoniBeacon from its address, RSSI and parsed records; UUID
		// filtering happens only later in the task.
		BoniBeacon beacon = new BoniBeacon(device.getAddress(), rssi, records);
		synchronized(mBeacons){
			mBeacons.put(device.getAddress(), beacon);
		}
	}
}

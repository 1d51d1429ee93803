/*
 * Gives callers a start and stop interface over a locally bound BoniBeaconService while keeping
 * its own list of listeners. That list is the source of truth: listeners added before the
 * asynchronous connection completes are pushed to the service in onServiceConnected, and on unbind
 * every listed listener is removed from the service. startRanging passes the UUID as an intent
 * extra and rebinds if already bound.
 */
package me.boni.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

public class BoniBeaconManager {
	private Context context;
	private ArrayList<BoniBeaconListener> listeners = new ArrayList<BoniBeaconListener>();
	/**
	 * Set as soon as bindService is requested, not when the connection arrives, so stopRanging
	 * unbinds even if onServiceConnected never ran.
	 */
	private boolean isBinded = false;
	private BoniBeaconService mBoundService;
	public BoniBeaconManager(Context context, BoniBeaconListener listener){
		this.context = context;
		this.listeners.add(listener);
	}
	public void startRanging(String uuid){
		bindService(uuid);
	}
	public void stopRanging(){
		if(isBinded){
			unbindService();
		}
	}
	/**
	 * Duplicates are not filtered, so a listener added twice gets each callback twice; each remove
	 * call drops one occurrence.
	 */
	public void registerListener(BoniBeaconListener listener){
		if(mBoundService != null){
			mBoundService.registerListener(listener);
		}
		listeners.add(listener);
	}
	public void unregisterListener(BoniBeaconListener listener){
		if(mBoundService != null){
			mBoundService.unregisterListener(listener);
		}
		listeners.remove(listener);
	}
	private ServiceConnection mConnection = new ServiceConnection() {

	    @Override
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        // The service runs in our own process, so its IBinder can be
	        // cast to the local binder to reach the service directly.
	    	mBoundService = ((BoniBeaconService.LocalBinder)service).getService();
	    	for(int i=0;i<listeners.size();i++){
	    		mBoundService.registerListener(listeners.get(i));
	    	}
	    }

	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	        // Called when the connection with the service is lost unexpectedly.
	    	mBoundService = null;
	    }
	};
	private void bindService(String uuid){
		Intent mServiceIntent = new Intent(context, BoniBeaconService.class);
		mServiceIntent.putExtra(BoniBeaconService.UUID_TAG, uuid);
		if(isBinded){
			unbindService();
		}
		context.bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
		// Covers a service reference kept from an earlier connection; a fresh connection is
		// registered in onServiceConnected instead.
		if(mBoundService != null){
			for(int i=0;i<listeners.size();i++){
				mBoundService.registerListener(listeners.get(i));
			}
		}
		isBinded = true;
	}
	private void unbindService(){
		if(mBoundService != null){
			for(int i=0;i<listeners.size();i++){
				mBoundService.unregisterListener(listeners.get(i));
			}
		}
		context.unbindService(mConnection);
		isBinded = false;
	}
}

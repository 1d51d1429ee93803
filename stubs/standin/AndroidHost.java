/*
 * Stand-in, not library code: plays Android's binding of a local service and the Bluetooth radio
 * under Robolectric. bindService builds the named service, calls its onBind and delivers the binder
 * later on the main looper, and unbindService throws for a connection not bound, as Android does;
 * setRadio sets the adapter and FEATURE_BLUETOOTH_LE as a phone has them; advertise hands one
 * advertisement to every LeScanCallback registered on the adapter.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class AndroidHost extends ContextWrapper {
    private final Map<ServiceConnection, ServiceController<? extends Service>> bound = new HashMap<>();

    public AndroidHost() {
        super(RuntimeEnvironment.getApplication());
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName name = intent.getComponent();
        Class<? extends Service> type;
        try {
            type = Class.forName(name.getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            return false;
        }
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        IBinder binder = controller.get().onBind(intent);
        bound.put(connection, controller);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, binder));
        return true;
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        ServiceController<? extends Service> controller = bound.remove(connection);
        if (controller == null) {
            throw new IllegalArgumentException("Service not registered: " + connection);
        }
        controller.unbind().destroy();
    }

    public BluetoothAdapter adapter() {
        return ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
    }

    public void setRadio(boolean enabled, boolean leSupported) {
        shadowOf(adapter()).setEnabled(enabled);
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, leSupported);
    }

    public void advertise(String address, int rssi, byte[] scanRecord) {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
            callback.onLeScan(adapter().getRemoteDevice(address), rssi, scanRecord);
        }
    }
}

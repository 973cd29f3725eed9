/*
 * Tracks the names of connected Bluetooth devices and asks GamepadAdapter to load a gamepad model
 * for each one. initBluetoothRegister must run first. It copies the bonded devices, queries the
 * input-device profile once for devices that are already connected, and registers a receiver for
 * ACL connect and disconnect broadcasts. Both paths append names to BTDeviceList, and a disconnect
 * removes the name again. unregisterBLReceiver undoes the registration, and getInstance keeps one
 * shared instance that holds the application context.
 */
package com.torbeRel.adapt.control;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.torbeRel.adapt.net.GamepadAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BluetoothInputHelper {
    private static final String TAG = "BluetoothInputHelper";
    /**
     * Names are appended by both the profile callback and the ACL receiver, and duplicates are
     * kept. On disconnect, List.remove drops only the first matching entry, so a name added twice
     * stays listed once.
     */
    private List<String> BTDeviceList = new ArrayList<String>();
    private Context mContext;

    /**
     * True only between a receiver registration in initBluetoothRegister and unregisterBLReceiver.
     * This stops a second unregister from reaching Context.unregisterReceiver, which throws for a
     * receiver that is not registered.
     */
    private boolean
            isBluetoothReceiver = false;

    private BluetoothInputHelper() {

    }

    private static BluetoothInputHelper instance;

    public BluetoothInputHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the first instance created, so the context passed on later calls is ignored.
     */
    public static BluetoothInputHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothInputHelper(context);
        }
        return instance;
    }

    private List<BluetoothDevice> bluetoothList = new ArrayList<BluetoothDevice>();
    private BluetoothAdapter mBluetoothAdapter;

    public void initBluetoothRegister() {
        BluetoothAdapter adapter = BluetoothAdapter
                .getDefaultAdapter();

        if (adapter == null) {
            // Device doesn't support Bluetooth
            return;
        }

        Set<BluetoothDevice> bondedDevices = adapter
                .getBondedDevices();

        if (bondedDevices != null) {
            Iterator<BluetoothDevice> i = bondedDevices.iterator();
            while (i.hasNext()) {
                bluetoothList.add(i.next());
            }
            // The adapter is stored before the proxy request because onServiceConnected uses it to
            // close the proxy.
            mBluetoothAdapter = adapter;
            // 4 is the input device (HID host) profile
            mBluetoothAdapter.getProfileProxy(mContext, mProfileListener,
                    4);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            mContext.registerReceiver(bluetoothReceiver, filter);
            isBluetoothReceiver = true;
        }
    }

    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceDisconnected(int profile) {
        }


        // Runs once the input-device proxy is bound. It records each currently connected device's
        // name, loads its gamepad model, and then releases the proxy, so later changes arrive only
        // through the ACL receiver.
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            List<BluetoothDevice> devices = proxy.getConnectedDevices();
            for (BluetoothDevice device : devices) {
                String blueInputName = device.getName();
                BTDeviceList.add(blueInputName);
                GamepadAdapter.getInstance(mContext).loadGamepadModel(blueInputName);
            }
            mBluetoothAdapter.closeProfileProxy(profile, proxy);
        }

    };

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String deviceName = device.getName();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BTDeviceList.add(deviceName);
                GamepadAdapter.getInstance(mContext).loadGamepadModel(deviceName);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // Only names recorded earlier are removed and trigger the long toast with the
                // device name. Devices that were never recorded are ignored.
                if (BTDeviceList.contains(deviceName)) {
                    BTDeviceList.remove(deviceName);
                    Toast.makeText(context, deviceName + " \u624b\u67c4\u5df2\u65ad\u5f00", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    public void unregisterBLReceiver() {
        if (bluetoothReceiver != null && isBluetoothReceiver) {
            mContext.unregisterReceiver(bluetoothReceiver);
            isBluetoothReceiver = false;
        }
    }

}

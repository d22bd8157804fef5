/*
 * Lets the user pick a Bluetooth printer and hands its MAC address back to the caller as the
 * EXTRA_DEVICE_ADDRESS extra with RESULT_OK; backing out leaves RESULT_CANCELED. onCreate fills
 * one list with bonded devices and registers a receiver that appends discovered, unbonded devices
 * to a second list and marks the end of a scan. Both lists share one click listener, which ignores
 * placeholder rows. If Bluetooth is off, the system enable prompt is shown with request code 5,
 * and accepting it refreshes the paired list and starts a scan. The receiver registered in onCreate
 * is unregistered in onDestroy.
 */
package com.cybelio.etech.bjp16;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavel.android.bluetoothprinter.BluetoothPrinter;

import java.util.Set;

public class BalajiDeviceListActivity extends AppCompatActivity {
    // Debugging
    private static final String TAG = "DeviceListActivity";

    // Return Intent extra
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    // Member fields
    private ArrayAdapter<String> pairedDeviceArrayAdapter;
    /**
     * Rows are "name\naddress" strings, or a single placeholder text when nothing is found.
     */
    private ArrayAdapter<String> newDeviceArrayAdapter;

    private ListView pairedDevicesList;
    private ListView unPairedDeviceList;

    private Button buttonScanDevices;

    /**
     * Printer library object used here only for adapter queries: bonded devices, discovery start
     * and cancel, and on/off state.
     */
    BluetoothPrinter mDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balaji_device_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set result CANCELED in case the user backs out
        setResult(Activity.RESULT_CANCELED);

        // Initialize the button to perform device discovery
        buttonScanDevices = (Button) findViewById(R.id.bt_scanDev);
        // Discovery starts only when this button is pressed or after the enable prompt returns.
        buttonScanDevices.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
            }
        });

        buttonScanDevices.setVisibility(View.VISIBLE);
        // Initialize array adapters. One for already paired devices and
        // one for newly discovered devices
        pairedDeviceArrayAdapter = new ArrayAdapter<String>(this,
                R.layout.device_name);
        newDeviceArrayAdapter = new ArrayAdapter<String>(this,
                R.layout.device_name);

        // Find and set up the ListView for paired devices
        pairedDevicesList = (ListView) findViewById(R.id.lv_paired_devices);
        pairedDevicesList.setAdapter(pairedDeviceArrayAdapter);
        pairedDevicesList.setOnItemClickListener(mDeviceClickListener);

        // Find and set up the ListView for newly discovered devices
        unPairedDeviceList = (ListView) findViewById(R.id.lv_unpaired_devices);
        unPairedDeviceList.setAdapter(newDeviceArrayAdapter);
        unPairedDeviceList.setOnItemClickListener(mDeviceClickListener);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver handles both actions and tells them apart by the intent action.
        this.registerReceiver(mReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);
        mDevice = new BluetoothPrinter(this);
        // The paired list is filled before checking whether Bluetooth is on.
        getPairedDevices();
        if (!mDevice.isBTOpen()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 5);
        }
    }

    /**
     * Rebuilds the paired list from scratch. The heading is shown only when at least one bonded
     * device exists; otherwise the none_paired placeholder becomes the only row.
     */
    private void getPairedDevices() {
        pairedDeviceArrayAdapter.clear();
        Set<BluetoothDevice> pairedDevices = mDevice.getPairedDev();
        if (pairedDevices.size() > 0) {
            findViewById(R.id.tv_paired_device).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                pairedDeviceArrayAdapter.add(device.getName() + "\n"
                        + device.getAddress());
            }
        } else {
            String noDevices = getResources().getText(R.string.none_paired)
                    .toString();
            pairedDeviceArrayAdapter.add(noDevices);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only when the user enabled Bluetooth on the prompt; exceptions from the refresh or
        // scan are printed and otherwise ignored.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            try {
                getPairedDevices();
                doDiscovery();
                Toast.makeText(this, "Bluetooth open success", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mDevice != null) {
            // Discovery is cancelled before the printer object is dropped and the receiver
            // released, so no scan keeps running after the activity ends.
            mDevice.cancelDiscovery();
        }
        mDevice = null;
        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }

    /**
     * Any scan already running is cancelled first, so each press starts a fresh scan.
     */
    private void doDiscovery() {
        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);

        // Turn on sub-title for new devices
        findViewById(R.id.tv_new_devices).setVisibility(View.VISIBLE);
        newDeviceArrayAdapter.clear();

        // If we're already discovering, stop it
        if (mDevice.isDiscovering()) {
            mDevice.cancelDiscovery();
        }

        // Request discovery
        mDevice.startDiscovery();
    }

    // The on-click listener for all devices in the ListViews
    private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
        // Shared by both lists; any exception while reading the row is swallowed and the activity
        // stays open.
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            try {
                // Cancel discovery before returning the selected device
                mDevice.cancelDiscovery();
                // Get the device MAC address, which is the last 17 chars in the
                // View
                String info = ((TextView) v).getText().toString();
                // Placeholder rows carry no address, so clicking them returns without setting a
                // result.
                if (info.equals(getString(R.string.none_paired))
                        || info.equals(getString(R.string.none_found))
                        || info.equals(getString(R.string.not_device_found))) {
                    return;
                }
                // For example, the row "Printer\n00:11:22:33:44:55" yields "00:11:22:33:44:55".
                String address = info.substring(info.length() - 17);
                // Create the result Intent and include the MAC address
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

                Log.d("device_address\u05b7", address);
                // Set result and finish this Activity
                setResult(Activity.RESULT_OK, intent);
                finish();
            } catch (Exception e) {

            }
        }
    };

    // The BroadcastReceiver that listens for discovered devices and
    // changes the title when discovery is finished
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it, because it's been listed
                // already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Rows use the same name, newline, address shape as the paired list, which the
                    // click handler relies on to cut out the address.
                    newDeviceArrayAdapter.add(device.getName() + "\n"
                            + device.getAddress());
                }
                // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.select_device);
                // A scan that found no new devices leaves the not_device_found placeholder, which
                // the click listener ignores.
                if (newDeviceArrayAdapter.getCount() == 0) {
                    String noDevices = getResources().getText(
                            R.string.not_device_found).toString();
                    newDeviceArrayAdapter.add(noDevices);
                }

            }
        }
    };
}

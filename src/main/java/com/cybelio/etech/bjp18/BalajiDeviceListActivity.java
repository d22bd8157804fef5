/*
 * Lets the user pick a Bluetooth printer from already paired devices or from devices found by a
 * discovery scan, and hands its MAC address back to the calling activity as a result extra.
 * onCreate builds two list adapters, registers one receiver for found-device and
 * discovery-finished broadcasts, fills the paired list, and asks to turn Bluetooth on if it is
 * off. When that request returns, the paired list is reloaded and a scan starts. Both lists share
 * one click listener that cancels discovery and finishes with RESULT_OK. The receiver is
 * registered before any scan can start and is unregistered in onDestroy.
 */
package com.cybelio.etech.bjp18;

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

    private static final String TAG = "DeviceListActivity";

    /**
     * Printer wrapper used here only for paired-device lookup and discovery; created in onCreate
     * after the receiver is registered, and set to null in onDestroy once discovery is cancelled.
     */
    BluetoothPrinter mDevice = null;

    // Return Intent extra
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    // Member fields
    private ArrayAdapter<String> pairedDeviceArrayAdapter, newDeviceArrayAdapter;

    /**
     * Both lists get the same click listener, so a pick from either returns the same way.
     */
    private ListView pairedDevicesList, unPairedDeviceList;

    private Button buttonScanDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balaji_device_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Cancelled is the default result, so leaving with back or without a valid pick reports no
        // device; the caller acts only on RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        buttonScanDevices = (Button) findViewById(R.id.bt_scanDev);

        buttonScanDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });

        buttonScanDevices.setVisibility(View.VISIBLE);

        //to create array adapter
        pairedDeviceArrayAdapter = new ArrayAdapter<>(this, R.layout.device_name);
        // Rows in both adapters are "name\naddress", which the click listener depends on when it
        // cuts the address from the end of the text.
        newDeviceArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        pairedDevicesList = (ListView) findViewById(R.id.lv_paired_devices);
        pairedDevicesList.setAdapter(pairedDeviceArrayAdapter);
        pairedDevicesList.setOnItemClickListener(mDeviceClickListener);

        unPairedDeviceList = (ListView) findViewById(R.id.lv_unpaired_devices);
        unPairedDeviceList.setAdapter(newDeviceArrayAdapter);
        unPairedDeviceList.setOnItemClickListener(mDeviceClickListener);

        //to register Broadcast receivers
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver instance handles both actions; registering it with two filters still needs
        // only the single unregister in onDestroy.
        this.registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);


        mDevice = new BluetoothPrinter(this);

        // To get the list of Paired devices
        getPairedDevices();

        // Request code 5 is the one onActivityResult checks; without Bluetooth on, the paired list
        // built just above may be empty.
        if (!mDevice.isBTOpen()) {
            Intent intents = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intents, 5);
        }

    }

    // To get the Bluetooth Paired Device list
    private void getPairedDevices() {
        // Cleared first because this runs again after the enable request, and adding without
        // clearing would repeat every entry.
        pairedDeviceArrayAdapter.clear();
        // Get a set of currently paired Bondeddevices
        Set<BluetoothDevice> pairedDevices = mDevice.getPairedDev();
        // If there are paired devices, add each one to the ArrayAdapter
        if (pairedDevices.size() > 0) {
            findViewById(R.id.tv_paired_device).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                pairedDeviceArrayAdapter.add(device.getName() + "\n"
                        + device.getAddress());
            }
        } else {
            // With no paired devices a placeholder text is added as a row; the click listener
            // compares against it and ignores it.
            String noDevices = getResources().getText(R.string.none_paired).toString();
            pairedDeviceArrayAdapter.add(noDevices);
        }
    }

    /**
     * Reloads paired devices and starts discovery after the Bluetooth enable request
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The reload and scan run only when the user agreed to turn Bluetooth on.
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

    /**
     * Stops discovery and unregisters the receiver
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery is cancelled before the wrapper is dropped so a scan does not keep running
        // after the screen closes.
        if (mDevice != null) {
            mDevice.cancelDiscovery();
        }
        mDevice = null;
        this.unregisterReceiver(mReceiver);
    }

    /**
     * to start bluetooth discovery of devices
     */
    private void doDiscovery() {
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);
        findViewById(R.id.tv_new_devices).setVisibility(View.VISIBLE);
        newDeviceArrayAdapter.clear();
        // A scan already in progress is stopped first so each button press starts a fresh one.
        if (mDevice.isDiscovering()) {
            mDevice.cancelDiscovery();
        }
        mDevice.startDiscovery();
    }

    /**
     * to call back the selected Item
     */
    private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            try {
                // Cancel discovery because it's costly and we're about to connect
                mDevice.cancelDiscovery();

                // The row view is read as a TextView because each row comes from
                // R.layout.device_name through the ArrayAdapter.
                String info = ((TextView) v).getText().toString();

                // Placeholder rows are skipped, leaving the activity open. For a real row the
                // address is taken as the last 17 characters, which fits a MAC written as six
                // two-digit hex pairs with five colons (12 + 5 = 17).
                if (!(info.equals(getString(R.string.none_paired)))
                        && !(info.equals(getString(R.string.none_found)))
                        && !(info.equals(getString(R.string.not_device_found)))) {
                    // Get the device MAC address, which is the last 17 chars in
                    // the View

                    String address = info.substring(info.length() - 17);

                    // Create the result Intent and include the MAC address
                    Intent intent = new Intent();
                    // The caller reads this key from the result extras to find and connect the
                    // printer.
                    intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

                    Log.d("device_address\u05b7", address);
                    // Set result and finish this Activity
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * The BroadcastReceiver that listens for discovered devices and
     * notifies the respective adapter based on search result.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


                // Bonded devices are skipped because they are already shown in the paired list.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    newDeviceArrayAdapter.add(device.getName() + "\n"
                            + device.getAddress());
                }
                // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The scan is over, so the progress indicator goes away and the title changes from
                // scanning to select device.
                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.select_device);
                // If no devices were found, then notify the adapter
                if (newDeviceArrayAdapter.getCount() == 0) {
                    String noDevices = getResources().getText(
                            R.string.not_device_found).toString();

                    // Added only when the scan found nothing, so the new-device list is never left
                    // blank; clicking this row is ignored.
                    newDeviceArrayAdapter.add(noDevices);
                }
            }
        }
    };
}

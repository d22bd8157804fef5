/*
 * Lets the user pick a Bluetooth device and returns its address to the caller. The result carries
 * RESULT_OK and the EXTRA_DEVICE_ADDRESS extra; otherwise the result is RESULT_CANCELED. Paired
 * devices are listed at start-up. A scan, started by the button or after Bluetooth is switched on,
 * fills a second list through a broadcast receiver that is registered in onCreate and unregistered
 * in onDestroy. Both lists share one click handler, which cuts the MAC out of the tapped row's
 * text.
 */
package com.cybelio.etech.bjp15;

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
    BluetoothPrinter mDevice = null;
    /**
     * Key under which the chosen MAC is returned. BalajiBTActivity reads it in onActivityResult.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    private static final String TAG = "DeviceListActivity";
    private Button buttonScanDevices;
    private ArrayAdapter<String> pairedDeviceArrayAdapter;
    private ArrayAdapter<String> newDeviceArrayAdapter;
    private ListView pairedDevicesList;
    private ListView unPairedDeviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balaji_device_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Cancelled is set first, so leaving without a choice reports failure to the caller.
        setResult(Activity.RESULT_CANCELED);
        buttonScanDevices = (Button) findViewById(R.id.bt_scanDev);
        buttonScanDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });
        buttonScanDevices.setVisibility(View.VISIBLE);
        pairedDeviceArrayAdapter = new ArrayAdapter<>(this, R.layout.device_name);
        newDeviceArrayAdapter = new ArrayAdapter<>(this, R.layout.device_name);
        pairedDevicesList = (ListView) findViewById(R.id.lv_paired_devices);
        pairedDevicesList.setAdapter(pairedDeviceArrayAdapter);
        pairedDevicesList.setOnItemClickListener(mDeviceClickListener);
        unPairedDeviceList = (ListView) findViewById(R.id.lv_unpaired_devices);
        unPairedDeviceList.setAdapter(newDeviceArrayAdapter);
        unPairedDeviceList.setOnItemClickListener(mDeviceClickListener);
        // One receiver handles both actions: found devices fill the unpaired list, and
        // discovery-finished resets the title.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);
        // The printer object is used here only for adapter queries: state, paired set and
        // discovery.
        mDevice = new BluetoothPrinter(this);
        getPairedDevices();
        // If Bluetooth is off, the system is asked to enable it. Request code 5 brings control
        // back to onActivityResult, which then lists and scans.
        if (!mDevice.isBTOpen()) {
            Intent BT_Enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(BT_Enable, 5);
        }
    }
    private void getPairedDevices() {
        // Clearing first lets this run again after Bluetooth is enabled without listing devices
        // twice.
        pairedDeviceArrayAdapter.clear();
        Set<BluetoothDevice> pairedDevices = mDevice.getPairedDev();
        if (pairedDevices.size() > 0) {
            findViewById(R.id.tv_paired_device).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                // Rows are formatted as name, newline, MAC. The click handler depends on the MAC
                // being the row's trailing text.
                pairedDeviceArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            // A placeholder row is shown when nothing is paired. The click handler recognises this
            // text and ignores it.
            String noDevices = getResources().getText(R.string.none_paired).toString();
            pairedDeviceArrayAdapter.add(noDevices);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                try {
                    // Bluetooth has just been enabled, so the paired list is rebuilt and a scan is
                    // started.
                    if (resultCode == Activity.RESULT_OK) {
                        getPairedDevices();
                        doDiscovery();
                        Toast.makeText(this, "Bluetooth open success", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDevice != null) {
            // Discovery is stopped before the receiver is unregistered, so no scan keeps running
            // after the screen is gone.
            mDevice.cancelDiscovery();
        }
        mDevice = null;
        this.unregisterReceiver(mReceiver);
    }

    private void doDiscovery() {
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);
        findViewById(R.id.tv_new_devices).setVisibility(View.VISIBLE);
        newDeviceArrayAdapter.clear();
        // A running scan is cancelled before a new one starts, so each button press restarts
        // discovery.
        if (mDevice.isDiscovering()) {
            mDevice.cancelDiscovery();
        }
        mDevice.startDiscovery();
    }

    private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            try {
                // Discovery is stopped before returning, because it may still be running when a
                // row is tapped.
                mDevice.cancelDiscovery();
                String info = ((TextView) v).getText().toString();
                // Placeholder rows, for none paired or none found, match one of these strings and
                // are ignored, so the picker stays open.
                if (info.equals(getString(R.string.none_paired)) || info.equals(getString(R.string.none_found)) || info.equals(getString(R.string.not_device_found))) {
                } else {
                    // the MAC address is the last 17 characters of the entry
                    String address = info.substring(info.length() - 17);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
                    Log.d("device_address\u05b7", address);
                    // The picker returns OK with the address and closes. The calling activity then
                    // connects and prints.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } catch (Exception ex) {
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices already appear in the paired list, so only unbonded ones are
                // added here.
                String entry = device.getName() + "\n" + device.getAddress();
                if (device.getBondState() != BluetoothDevice.BOND_BONDED
                        && newDeviceArrayAdapter.getPosition(entry) < 0) {
                    newDeviceArrayAdapter.add(entry);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.select_device);
                // If the scan found nothing, a placeholder row is added. The click handler ignores
                // it.
                if (newDeviceArrayAdapter.getCount() == 0) {
                    String noDevices = getResources().getText(R.string.not_device_found).toString();
                    newDeviceArrayAdapter.add(noDevices);
                }
            }
        }
    };
}

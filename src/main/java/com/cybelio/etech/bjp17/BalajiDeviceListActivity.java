/*
 * Lets the user pick a Bluetooth printer and returns its address to the caller under
 * EXTRA_DEVICE_ADDRESS with RESULT_OK. Bonded devices are listed at start, while unbonded devices
 * found by a scan are added by a broadcast receiver that also listens for the end of discovery. If
 * Bluetooth is off it asks to turn it on under request code 5, then reloads the paired list and
 * scans. Both lists share one click handler, which ignores placeholder rows and takes the address
 * from the end of the row text.
 */
package com.cybelio.etech.bjp17;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavel.android.bluetoothprinter.BluetoothPrinter;

import java.util.Set;

public class BalajiDeviceListActivity extends AppCompatActivity {

    /**
     * Key under which the chosen address is returned; BalajiBTActivity reads it when request code
     * 1 comes back.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    private static final String TAG = "DeviceListActivity";

    private ArrayAdapter<String> pairedDeviceArrayAdapter;
    private ArrayAdapter<String> newDeviceArrayAdapter;

    private ListView pairedDevicesList;
    private ListView unPairedDeviceList;
    private Button buttonScanDevices;

    BluetoothPrinter mDevice = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balaji_device_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The result defaults to cancelled, so leaving without a choice returns nothing the caller
        // acts on.
        setResult(Activity.RESULT_CANCELED);

        buttonScanDevices = (Button) findViewById(R.id.bt_scanDev);
        buttonScanDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });
        buttonScanDevices.setVisibility(View.VISIBLE);

        pairedDeviceArrayAdapter = new ArrayAdapter<String>(BalajiDeviceListActivity.this, R.layout.device_name);
        newDeviceArrayAdapter = new ArrayAdapter<String>(BalajiDeviceListActivity.this, R.layout.device_name);

        pairedDevicesList = (ListView) findViewById(R.id.lv_paired_devices);
        pairedDevicesList.setAdapter(pairedDeviceArrayAdapter);
        pairedDevicesList.setOnItemClickListener(mDeviceClickListener);

        unPairedDeviceList = (ListView) findViewById(R.id.lv_unpaired_devices);
        unPairedDeviceList.setAdapter(newDeviceArrayAdapter);
        unPairedDeviceList.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The receiver is registered for found-device and discovery-finished broadcasts, and it is
        // unregistered in onDestroy.
        this.registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);

        mDevice = new BluetoothPrinter(this);

        getPairedDevices();
        // The enable request uses code 5, which onActivityResult answers by reloading the paired
        // list and scanning.
        if (!mDevice.isBTOpen()) {
            Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(i, 5);
        }
    }
    
    private void getPairedDevices()
    {
        // Clearing first stops duplicate rows when the list is rebuilt after Bluetooth is turned
        // on.
        pairedDeviceArrayAdapter.clear();
        Set<BluetoothDevice> pairedDevices = mDevice.getPairedDev();
        // With no bonded devices a none_paired placeholder row is shown instead.
        if (pairedDevices.size() > 0) {
            findViewById(R.id.tv_paired_device).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                // Rows are the name, a newline and the address; the click handler depends on the
                // address being last.
                pairedDeviceArrayAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        }
        else {
            String noDevices = getResources().getText(R.string.none_paired).toString();
            pairedDeviceArrayAdapter.add(noDevices);
        }
    }
    
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            try{
                // Any running scan is stopped before a row is handled, including a placeholder
                // row.
                mDevice.cancelDiscovery();
                String info = ((TextView) v).getText().toString();
                // Placeholder rows leave the screen open with no result set.
                if(info.equals(getString(R.string.none_paired)) || 
                		info.equals(getString(R.string.none_found)) || 
                		info.equals(getString(R.string.not_device_found)))
                {
                }
                else
                {
                    // the MAC address is the last 17 characters of the entry
                    String address = info.substring(info.length() - 17);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DEVICE_ADDRESS, address);                    
                    Log.d("device_address\u05b7", address);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }catch(Exception ex){}
        }
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            // Reloading, scanning and the toast happen only when the enable request returned
            // RESULT_OK.
            case  5:
            try {
                if (resultCode == Activity.RESULT_OK) {
                    getPairedDevices();
                    doDiscovery();
                    Toast.makeText(BalajiDeviceListActivity.this, "Bluetooth open success", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        
            break;
        }           
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
                
        // Discovery is cancelled when the screen closes, and the receiver is unregistered after
        // it.
        if(mDevice != null)
            mDevice.cancelDiscovery();
        mDevice = null;
        this.unregisterReceiver(mReceiver);
    }
    
    private void doDiscovery() {
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);
        findViewById(R.id.tv_new_devices).setVisibility(View.VISIBLE);
        
        // A scan already running is cancelled so that each button press starts a new one.
        if (mDevice.isDiscovering()) {
            mDevice.cancelDiscovery();
        }
        newDeviceArrayAdapter.clear();
       
        mDevice.startDiscovery();
    }
    
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();            
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped because they are already in the paired list.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    newDeviceArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.select_device);
                // When a scan ends with no new device, a not_device_found row is added, which the
                // click handler ignores.
                if (newDeviceArrayAdapter.getCount() == 0) {
                    String noDevices = getResources().getText(R.string.not_device_found).toString();
                    newDeviceArrayAdapter.add(noDevices);
                }
            }
        }
    };        
    
    
}

/*
 * Lists the default adapter's bonded devices, one row each showing the name (or the unknown
 * string) and the address. A tap opens the matching device, passed under the "bt_device" key,
 * either in a DeviceDetailFragment inside the detail container or in a new DeviceDetailActivity.
 * Rows are built from devices in the same order, so a row position always indexes the matching
 * device. selectedPosition is static, so it outlives each activity instance: every tap writes it,
 * and onCreate reads it to re-check the row in two-pane mode.
 */
package ua.ellerel.btdevinfoad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The launcher: lists the paired Bluetooth devices. A tap opens the device's details, in
 * DeviceDetailActivity or, in the two-pane layout, beside the list.
 */
public class DeviceListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    // The chosen row, kept across rotation; DeviceDetailActivity clears it when it closes.
    static int selectedPosition = -1;
    /**
     * True only when the inflated layout has the detail container; this alone decides whether a
     * tap fills that container or starts a new activity.
     */
    boolean twoPane;
    View detailPlaceholder;
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        twoPane = findViewById(R.id.device_detail_container) != null;
        detailPlaceholder = findViewById(R.id.detail_placeholder);

        // getDefaultAdapter returns null on hardware without Bluetooth; the list then stays empty
        // instead of failing.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            devices.addAll(bluetoothAdapter.getBondedDevices());
        }
        ArrayList<String> rows = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            String name = device.getName();
            // A null or empty name falls back to the unknown string, so a nameless device at
            // AA:BB:CC:DD:EE:FF shows as the unknown string, a line break, then the address.
            if (name == null || name.equals("")) {
                name = getString(R.string.unknown);
            }
            rows.add(name + "\n" + device.getAddress());
        }
        ListView listView = findViewById(R.id.device_list);
        listView.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_activated_1, rows));
        listView.setOnItemClickListener(this);
        // Single choice is enabled only here, so the activated row layout highlights the device
        // shown beside the list; outside two-pane, rows never stay checked.
        if (twoPane) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (selectedPosition >= 0) {
                listView.setItemChecked(selectedPosition, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Recorded before the branch, so both layouts remember the tap.
        selectedPosition = position;
        if (twoPane) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("bt_device", devices.get(position));
            DeviceDetailFragment fragment = new DeviceDetailFragment();
            fragment.setArguments(arguments);
            // Each tap replaces whatever fragment the container holds; commitAllowingStateLoss
            // lets the commit go through even after state has been saved, though that change may
            // then be lost on restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.device_detail_container, fragment).commitAllowingStateLoss();
        } else {
            Intent intent = new Intent(this, DeviceDetailActivity.class);
            intent.putExtra("bt_device", devices.get(position));
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.about) {
            new AboutDialogFragment().show(getFragmentManager(), "about");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

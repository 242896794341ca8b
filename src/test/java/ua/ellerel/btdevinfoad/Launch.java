package ua.ellerel.btdevinfoad;

import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: pairs each name=address of -Ddevices with Robolectric's Bluetooth adapter, which
 * stands in for the phone's Bluetooth, starts DeviceListActivity and prints the rows it shows.
 * mvn -q test -Dtest=Launch -Ddevices="Speaker=00:11:22:33:44:55,=AA:BB:CC:DD:EE:FF"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        List<BluetoothDevice> devices = new ArrayList<>();
        // Without the property, the split yields one empty entry with no '=', so nothing is
        // paired.
        for (String pair : System.getProperty("devices", "").split(",")) {
            if (pair.contains("=")) {
                // Only the first '=' splits; the rest is the address. An empty name becomes null
                // and so lists as unknown.
                String name = pair.substring(0, pair.indexOf('='));
                devices.add(Bluetooth.device(name.isEmpty() ? null : name,
                        pair.substring(pair.indexOf('=') + 1)));
            }
        }
        // This runs even with no devices, so the adapter's bonded set is replaced.
        Bluetooth.pair(devices.toArray(new BluetoothDevice[0]));
        ListView list = Robolectric.buildActivity(DeviceListActivity.class).setup().get()
                .findViewById(R.id.device_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is "name\naddress"; the newline becomes a space to print one line per
            // device.
            System.out.println(String.valueOf(list.getItemAtPosition(i)).replace('\n', ' '));
        }
    }
}

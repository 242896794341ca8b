/*
 * Shows one BluetoothDevice taken from the "bt_device" argument: its name, address, device type,
 * major and device class, and the connection states of the headset, A2DP and health profiles.
 * onCreate reads the device and the toolbar title, and collects the public static constants of
 * BluetoothClass.Device.Major and BluetoothClass.Device by reflection. onCreateView fills the
 * views, turning class codes back into constant names, and requests profile proxies whose callback
 * fills the profile rows later. Tapping the name or address row copies its text to the clipboard,
 * and onResume puts the title into the host's collapsing toolbar if it has one.
 */
package ua.ellerel.btdevinfoad;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class DeviceDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreate from the arguments; if the key is absent it stays null and onCreateView
     * leaves every view unfilled.
     */
    BluetoothDevice device;
    private TextView deviceAddressView;
    private TextView deviceTypeView;
    private TextView majorClassView;
    private TextView deviceClassView;
    private TextView nameHeaderView;
    private TextView addressHeaderView;
    private TextView deviceNameView;
    /**
     * These three profile views are filled asynchronously by the ServiceListener created in
     * onCreateView, after each proxy connects.
     */
    TextView headsetProfileView;
    TextView a2dpProfileView;
    TextView healthProfileView;
    private Activity activity;
    /**
     * Built once in onCreate and scanned in onCreateView to map an int class code to the name of
     * the constant holding it.
     */
    private ArrayList<Field> majorClassFields, deviceClassFields;
    /**
     * Holds the device name, or the address when the name is null or empty.
     */
    private String title;

    /**
     * Each row registers both its header and its value view in onCreateView, so a tap on either
     * copies the text currently shown and confirms with a toast.
     */
    @Override
    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager)
                activity.getSystemService(Context.CLIPBOARD_SERVICE);
        switch (v.getId()) {
            case R.id.address_header:
            case R.id.device_address:
                clipboard.setPrimaryClip(ClipData.newPlainText(
                        "Address", deviceAddressView.getText()));
                Toast.makeText(activity, R.string.clip_address, Toast.LENGTH_SHORT).show();
                break;
            case R.id.name_header:
            case R.id.device_name:
                clipboard.setPrimaryClip(ClipData.newPlainText("Name", deviceNameView.getText()));
                Toast.makeText(activity, R.string.clip_name,
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        Bundle arguments = getArguments();
        // Without the key, both device and title stay null, so onCreateView fills nothing and
        // onResume sets a null title.
        if (arguments.containsKey("bt_device")) {
            device = arguments.getParcelable("bt_device");
            assert device != null;
            title = device.getName();
            if (title == null || title.equals("")) {
                title = device.getAddress();
            }
        }
        // Static constants of the class code holders, used to show a code by its constant name
        Field[] majorFields = BluetoothClass.Device.Major.class.getDeclaredFields();
        majorClassFields = new ArrayList<>();
        for (Field f : majorFields) {
            // Only public static fields are kept: the lookup later reads them with getInt(null),
            // where an instance field would throw, and a private mask may share a constant's value.
            if (Modifier.isStatic(f.getModifiers()) && Modifier.isPublic(f.getModifiers())) {
                majorClassFields.add(f);
            }
        }
        // The same filtering applies to the BluetoothClass.Device constants, which are compared
        // below against getDeviceClass().
        Field[] deviceFields = BluetoothClass.Device.class.getDeclaredFields();
        deviceClassFields = new ArrayList<>();
        for (Field f : deviceFields) {
            if (Modifier.isStatic(f.getModifiers()) && Modifier.isPublic(f.getModifiers())) {
                deviceClassFields.add(f);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_detail, container, false);
        deviceNameView = view.findViewById(R.id.device_name);
        deviceAddressView = view.findViewById(R.id.device_address);
        deviceTypeView = view.findViewById(R.id.device_type);
        headsetProfileView = view.findViewById(R.id.headset_profile);
        a2dpProfileView = view.findViewById(R.id.a2dp_profile);
        healthProfileView = view.findViewById(R.id.health_profile);
        majorClassView = view.findViewById(R.id.major_class);
        deviceClassView = view.findViewById(R.id.device_class);
        addressHeaderView = view.findViewById(R.id.address_header);
        nameHeaderView = view.findViewById(R.id.name_header);
        if (device != null) {
            // In two-pane mode the list activity hosts this fragment, and its placeholder view is
            // hidden once a device's details are shown.
            if (activity instanceof DeviceListActivity) {
                DeviceListActivity deviceListActivity = (DeviceListActivity) activity;
                if (deviceListActivity.twoPane) {
                    deviceListActivity.detailPlaceholder.setVisibility(View.GONE);
                }
            }
            String name = device.getName();
            // A null or empty name shows the unknown label here, while the toolbar title falls
            // back to the address instead.
            if (name == null || name.equals("")) {
                name = getString(R.string.unknown);
            }
            deviceNameView.setText(name);
            deviceNameView.setOnClickListener(this);
            nameHeaderView.setOnClickListener(this);
            deviceAddressView.setText(device.getAddress());
            deviceAddressView.setOnClickListener(this);
            addressHeaderView.setOnClickListener(this);
            // getType() exists only from API 18 (JELLY_BEAN_MR2), so older systems show an
            // explanatory label instead of calling it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                switch (device.getType()) {
                    case BluetoothDevice.DEVICE_TYPE_DUAL:
                        deviceTypeView.setText(R.string.dual);
                        break;
                    case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                        deviceTypeView.setText(R.string.classic);
                        break;
                    case BluetoothDevice.DEVICE_TYPE_LE:
                        deviceTypeView.setText(R.string.ble);
                        break;
                    default:
                        deviceTypeView.setText(R.string.unknown);
                }
            } else {
                deviceTypeView.setText(R.string.api_18);
            }
            BluetoothClass bc = device.getBluetoothClass();
            String bcName = getString(R.string.unknown);
            // The labeled block lets break out leave as soon as a constant matches, so the first
            // matching field in reflection order wins. If no field matches or the class is null,
            // the label stays unknown. For example, a major code equal to Major.PHONE's value
            // shows the text "PHONE".
            out:
            if (bc != null) {
                int majorClass = bc.getMajorDeviceClass();
                try {
                    for (Field field : majorClassFields) {
                        if (field.getInt(null) == majorClass) {
                            bcName = field.getName();
                            break out;
                        }
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
            majorClassView.setText(bcName);
            // Reset so that a failed device-class lookup cannot show the major class name left
            // over from above.
            bcName = getString(R.string.unknown);
            out:
            if (bc != null) {
                int deviceClass = bc.getDeviceClass();
                try {
                    for (Field field : deviceClassFields) {
                        if (field.getInt(null) == deviceClass) {
                            bcName = field.getName();
                            break out;
                        }
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
            deviceClassView.setText(bcName);
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // With no default adapter there is nothing to query, so all three profile rows show
            // unknown.
            if (bluetoothAdapter == null) {
                headsetProfileView.setText(R.string.unknown);
                a2dpProfileView.setText(R.string.unknown);
                healthProfileView.setText(R.string.unknown);
            } else {
                // One listener serves all three proxy requests, and the profile argument of each
                // callback decides which view it updates.
                final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        switch (profile) {
                            case BluetoothProfile.HEADSET:
                                // The proxy reports the state of this device only, and any code
                                // other than the four listed states shows unknown.
                                switch (proxy.getConnectionState(device)) {
                                    case BluetoothProfile.STATE_CONNECTING:
                                        headsetProfileView.setText(R.string.connecting);
                                        break;
                                    case BluetoothProfile.STATE_CONNECTED:
                                        headsetProfileView.setText(R.string.connected);
                                        break;
                                    case BluetoothProfile.STATE_DISCONNECTING:
                                        headsetProfileView.setText(R.string.disconnecting);
                                        break;
                                    case BluetoothProfile.STATE_DISCONNECTED:
                                        headsetProfileView.setText(R.string.disconnected);
                                        break;
                                    default:
                                        headsetProfileView.setText(R.string.unknown);
                                        break;
                                }
                                break;
                            case BluetoothProfile.A2DP:
                                switch (proxy.getConnectionState(device)) {
                                    case BluetoothProfile.STATE_CONNECTING:
                                        a2dpProfileView.setText(R.string.connecting);
                                        break;
                                    case BluetoothProfile.STATE_CONNECTED:
                                        a2dpProfileView.setText(R.string.connected);
                                        break;
                                    case BluetoothProfile.STATE_DISCONNECTING:
                                        a2dpProfileView.setText(R.string.disconnecting);
                                        break;
                                    case BluetoothProfile.STATE_DISCONNECTED:
                                        a2dpProfileView.setText(R.string.disconnected);
                                        break;
                                    default:
                                        a2dpProfileView.setText(R.string.unknown);
                                        break;
                                }
                                break;
                            case BluetoothProfile.HEALTH:
                                switch (proxy.getConnectionState(device)) {
                                    case BluetoothProfile.STATE_CONNECTING:
                                        healthProfileView.setText(R.string.connecting);
                                        break;
                                    case BluetoothProfile.STATE_CONNECTED:
                                        healthProfileView.setText(R.string.connected);
                                        break;
                                    case BluetoothProfile.STATE_DISCONNECTING:
                                        healthProfileView.setText(R.string.disconnecting);
                                        break;
                                    case BluetoothProfile.STATE_DISCONNECTED:
                                        healthProfileView.setText(R.string.disconnected);
                                        break;
                                    default:
                                        healthProfileView.setText(R.string.unknown);
                                        break;
                                }
                                break;
                        }
                        // The proxy is closed right after this single read, so the rows show a
                        // snapshot and later connection changes are not reflected.
                        bluetoothAdapter.closeProfileProxy(profile, proxy);
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                    }
                };
                // These are three independent asynchronous requests, and onCreateView returns
                // before their callbacks arrive, so the profile rows are filled afterwards.
                bluetoothAdapter.getProfileProxy(activity, profileListener, BluetoothProfile.HEADSET);
                bluetoothAdapter.getProfileProxy(activity, profileListener, BluetoothProfile.A2DP);
                bluetoothAdapter.getProfileProxy(activity, profileListener, BluetoothProfile.HEALTH);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar layout is looked up in the host activity; when that activity's layout has
        // none, the title is not set.
        CollapsingToolbarLayout toolbarLayout = activity.findViewById(R.id.toolbar_layout);
        if (toolbarLayout != null) {
            toolbarLayout.setTitle(title);
        }
    }
}

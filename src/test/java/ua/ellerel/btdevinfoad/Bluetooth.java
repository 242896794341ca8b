/*
 * Sets up Robolectric's shadow Bluetooth state for tests: device builds a named device, pair
 * replaces the default adapter's bonded set, setClass gives a device a type and class, and proxy
 * installs a profile proxy with a fixed connection state. All of it mutates shared shadow state,
 * so it must be done before the activity under test reads it.
 */
package ua.ellerel.btdevinfoad;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: pairs devices with Robolectric's Bluetooth adapter and gives it profile proxies. */
final class Bluetooth {
    static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    static void pair(BluetoothDevice... devices) {
        // The LinkedHashSet keeps argument order, which fixes the list's row order; a device
        // passed twice appears once.
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setBondedDevices(new LinkedHashSet<>(Arrays.asList(devices)));
    }

    static void setClass(BluetoothDevice device, int type, int classCode) {
        shadowOf(device).setType(type);
        // Builds the BluetoothClass from the raw class code through its int constructor, reached
        // by reflection.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, classCode)));
    }

    /** A proxy for the profile whose getConnectionState answers state. */
    static void proxy(int profile, final int state) {
        BluetoothProfile proxy = (BluetoothProfile) Proxy.newProxyInstance(
                Bluetooth.class.getClassLoader(), new Class<?>[]{BluetoothProfile.class},
                (p, method, args) -> method.getName().equals("getConnectionState") ? (Object) state
                        : method.getName().equals("equals") ? (Object) (p == args[0]) : null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(profile, proxy);
    }
}

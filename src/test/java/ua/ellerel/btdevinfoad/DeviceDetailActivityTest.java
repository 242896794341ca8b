/*
 * Starts DeviceDetailActivity from an intent carrying one device, with a headset proxy reporting
 * connected and an A2DP proxy reporting disconnected. It then checks the shown fields, the
 * collapsing toolbar title, copying to the clipboard, the refresh button and leaving the activity.
 * open prepares that shadow state before setup, because the activity reads it while being created.
 * No health proxy is installed, which is why the health field is expected to read unknown.
 */
package ua.ellerel.btdevinfoad;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {
    private final BluetoothDevice headset = Bluetooth.device("Headset", "00:11:22:33:44:55");

    private static ActivityController<DeviceDetailActivity> open(BluetoothDevice device) {
        // The default class code is the one showsTheDeviceDetails expects to render as AUDIO_VIDEO
        // with an AUDIO_VIDEO_WEARABLE_HEADSET device class.
        return open(device, 0x240404);
    }

    private static ActivityController<DeviceDetailActivity> open(BluetoothDevice device, int classCode) {
        Bluetooth.setClass(device, BluetoothDevice.DEVICE_TYPE_CLASSIC, classCode);
        Bluetooth.proxy(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        Bluetooth.proxy(BluetoothProfile.A2DP, BluetoothProfile.STATE_DISCONNECTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class)
                .putExtra("bt_device", device);
        // setup drives the activity through create, start, resume and visible, so the views are
        // filled by the time get returns.
        return Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup();
    }

    private static String text(DeviceDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(DeviceDetailActivity activity) {
        return ((CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout))
                .getTitle().toString();
    }

    @Test
    public void showsTheDeviceDetails() {
        DeviceDetailActivity activity = open(headset).get();
        assertEquals("Headset", text(activity, R.id.device_name));
        assertEquals("00:11:22:33:44:55", text(activity, R.id.device_address));
        assertEquals(activity.getString(R.string.classic), text(activity, R.id.device_type));
        assertEquals("AUDIO_VIDEO", text(activity, R.id.major_class));
        assertEquals("AUDIO_VIDEO_WEARABLE_HEADSET", text(activity, R.id.device_class));
        assertEquals(activity.getString(R.string.connected), text(activity, R.id.headset_profile));
        assertEquals(activity.getString(R.string.disconnected), text(activity, R.id.a2dp_profile));
        assertEquals(activity.getString(R.string.unknown), text(activity, R.id.health_profile));
        // With a name present the title is the name; the next test covers the title when the name
        // is missing.
        assertEquals("Headset", title(activity));
    }

    @Test
    public void unnamedUncategorizedDeviceShowsUnknownAndItsAddressAsTitle() {
        // A null name with the uncategorized major class exercises both fallbacks at once: the
        // name field reads unknown and the title falls back to the address.
        DeviceDetailActivity activity = open(Bluetooth.device(null, "AA:BB:CC:DD:EE:FF"),
                BluetoothClass.Device.Major.UNCATEGORIZED).get();
        assertEquals(activity.getString(R.string.unknown), text(activity, R.id.device_name));
        assertEquals("UNCATEGORIZED", text(activity, R.id.major_class));
        assertEquals("AA:BB:CC:DD:EE:FF", title(activity));
    }

    @Test
    public void tappingNameOrAddressCopiesIt() {
        DeviceDetailActivity activity = open(headset).get();
        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The address is copied by clicking its header row, but the name by clicking the name view
        // itself; each click replaces the primary clip and shows its own toast.
        activity.findViewById(R.id.address_header).performClick();
        assertEquals("00:11:22:33:44:55", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals(activity.getString(R.string.clip_address), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.device_name).performClick();
        assertEquals("Headset", clipboard.getPrimaryClip().getItemAt(0).getText());
        assertEquals(activity.getString(R.string.clip_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReadsTheStatesAgain() {
        DeviceDetailActivity activity = open(headset).get();
        // Kept so the test can prove that refresh installs a new fragment rather than updating
        // this one.
        Object first = activity.getSupportFragmentManager().findFragmentById(R.id.device_detail_container);
        // The proxy changes only after creation, so disconnecting can appear only if the states
        // are read again.
        Bluetooth.proxy(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTING);
        activity.findViewById(R.id.fab).performClick();
        // Draining the main looper lets the pending fragment transaction run before the container
        // is looked up.
        ShadowLooper.idleMainLooper();
        DeviceDetailFragment fresh = (DeviceDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.device_detail_container);
        assertNotSame(first, fresh);
        assertEquals(activity.getString(R.string.disconnecting), fresh.headsetProfileView.getText().toString());
    }

    @Test
    public void backAndUpLeaveForTheListAndClearTheSelection() {
        // Any non-negative value would do; the test only checks that leaving resets it to -1.
        DeviceListActivity.selectedPosition = 1;
        ActivityController<DeviceDetailActivity> controller = open(headset);
        // The Up item (android.R.id.home) must report itself as handled.
        assertTrue(controller.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // The selection is checked only after pause, by which point the finishing detail activity
        // is expected to have cleared it.
        controller.pause();
        assertEquals(-1, DeviceListActivity.selectedPosition);
    }
}

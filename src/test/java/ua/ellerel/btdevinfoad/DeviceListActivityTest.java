/*
 * Checks the list activity against two paired devices, one named and one nameless, with a
 * connected headset proxy installed first so two-pane details can read profile states. The tests
 * cover the rows and the single-pane launch, the about dialog with and without a mail app that
 * accepts a mailto SENDTO, and the two-pane layout under a w900dp width qualifier.
 * selectedPosition is static and outlives each activity, so clearSelection resets it after every
 * test and no test inherits another's selection.
 */
package ua.ellerel.btdevinfoad;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private final BluetoothDevice speaker = Bluetooth.device("Speaker", "00:11:22:33:44:55");
    private final BluetoothDevice unnamed = Bluetooth.device(null, "AA:BB:CC:DD:EE:FF");

    @Before
    public void pair() {
        Bluetooth.pair(speaker, unnamed);
        // The two-pane details read the profile states.
        Bluetooth.proxy(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
    }

    @After
    public void clearSelection() {
        DeviceListActivity.selectedPosition = -1;
    }

    private static void tap(ListView list, int position) {
        // No row view is passed and the position doubles as the id; onItemClick reads only the
        // position.
        list.performItemClick(null, position, position);
    }

    @Test
    public void listsPairedDevicesAndOpensTheTappedOne() {
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.device_list);
        // Row order follows the order the devices were paired in.
        assertEquals(2, list.getCount());
        assertEquals("Speaker\n00:11:22:33:44:55", list.getItemAtPosition(0));
        // The nameless device's row shows the unknown string in place of a name.
        assertEquals("unknown\nAA:BB:CC:DD:EE:FF", list.getItemAtPosition(1));

        tap(list, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), started.getComponent().getClassName());
        // Row 1 maps to the second paired device, so the extra must equal unnamed.
        assertEquals(unnamed, started.getParcelableExtra("bt_device"));
        assertEquals(1, DeviceListActivity.selectedPosition);
    }

    private AlertDialog openAbout(DeviceListActivity activity) {
        Menu menu = new RoboMenu(activity);
        // The real menu resource is inflated into a RoboMenu so that the about item exists to be
        // selected.
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.about)));
        // show only commits a fragment transaction; executing pending transactions makes
        // findFragmentByTag see the dialog.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment about = (DialogFragment) activity.getFragmentManager().findFragmentByTag("about");
        return (AlertDialog) about.getDialog();
    }

    @Test
    public void aboutShowsVersionAndMailsFeedback() {
        ShadowPackageManager packageManager =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        packageManager.addActivityIfNotPresent(mailApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(mailApp, filter);

        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        AlertDialog dialog = openAbout(activity);
        // The version line is the version format string filled with the app's version name.
        assertEquals(activity.getString(R.string.version, "1.03"),
                ((TextView) dialog.findViewById(R.id.version)).getText().toString());

        dialog.findViewById(R.id.feedback).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"},
                sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the app name, a space, then the same version name.
        assertEquals(activity.getString(R.string.app_name) + " 1.03",
                sent.getStringExtra(Intent.EXTRA_SUBJECT));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissal is handled on the main looper, so it is drained before the dialog's visibility
        // is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutWithoutMailAppStartsNothing() {
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        openAbout(activity).findViewById(R.id.feedback).performClick();
        // With no activity able to take the intent, the click must start nothing rather than fail.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w900dp")
    public void twoPanesShowTheTappedDeviceBesideTheList() {
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        assertTrue(activity.twoPane);
        // The placeholder shows until a device is tapped; the test then expects it hidden once the
        // fragment is in place.
        assertTrue(activity.detailPlaceholder.isShown());

        tap((ListView) activity.findViewById(R.id.device_list), 0);
        ShadowLooper.idleMainLooper();
        DeviceDetailFragment fragment = (DeviceDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.device_detail_container);
        assertEquals("Speaker",
                ((TextView) fragment.getView().findViewById(R.id.device_name)).getText().toString());
        assertFalse(activity.detailPlaceholder.isShown());
        // In two-pane mode a tap fills the container and must not start DeviceDetailActivity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w900dp")
    public void twoPanesMarkTheRememberedRow() {
        // Set before creation to simulate a remembered selection; onCreate should re-check that
        // row, since two-pane mode turns on single choice.
        DeviceListActivity.selectedPosition = 1;
        ListView list = Robolectric.buildActivity(DeviceListActivity.class).setup().get()
                .findViewById(R.id.device_list);
        assertEquals(1, list.getCheckedItemPosition());
    }
}

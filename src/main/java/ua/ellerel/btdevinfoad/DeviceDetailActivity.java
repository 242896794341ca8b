/*
 * Hosts a DeviceDetailFragment for the Bluetooth device passed in the "bt_device" intent extra,
 * under a toolbar with an Up arrow. On first creation it adds the fragment to the detail
 * container. The floating button replaces it with a new fragment for the same device, using a
 * slide animation, which reruns all of the fragment's lookups. Back and Up both lead to
 * DeviceListActivity, and finishing the activity resets DeviceListActivity.selectedPosition to -1.
 */
package ua.ellerel.btdevinfoad;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class DeviceDetailActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // After the default back handling finishes this activity, navigateUpTo also brings
        // DeviceListActivity forward, so Back ends where the Up button in onOptionsItemSelected
        // does.
        super.onBackPressed();
        NavUtils.navigateUpTo(this, new Intent(this, DeviceListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);

        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device is passed under the same "bt_device" key the fragment reads in
                // onCreate, and the new instance queries name, class and profile states again.
                Bundle arguments = new Bundle();
                arguments.putParcelable("bt_device",
                        getIntent().getParcelableExtra("bt_device"));
                DeviceDetailFragment fragment = new DeviceDetailFragment();
                fragment.setArguments(arguments);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
                ft.replace(R.id.device_detail_container, fragment).commitAllowingStateLoss();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment added earlier, so adding
        // another here would stack a second copy in the container.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("bt_device",
                    getIntent().getParcelableExtra("bt_device"));
            DeviceDetailFragment fragment = new DeviceDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.device_detail_container, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reset runs only when the activity is really ending, not when it is paused or
        // recreated for a configuration change.
        if (this.isFinishing()) {
            DeviceListActivity.selectedPosition = -1;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            NavUtils.navigateUpTo(this, new Intent(this, DeviceListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

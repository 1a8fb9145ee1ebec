/*
 * Hosts a navigation drawer and one content fragment, found by the tag "content". The car map is
 * added on first creation, and the drawer swaps in other screens. Between onResume and onPause the
 * receiver is registered with SekorManager. Its listener always points at the current content when
 * that content implements RideEventListener, and is null otherwise. So car-control results go only
 * to a fragment that can handle them.
 */
package ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import com.mobeemonaco.R;
import com.solraria.car.control.SekorManager;

import ui.fragment.FragmentDrawer;
import ui.receiver.ContinentalAPIReceiver;
import unnamed.CarMapFragment;
import unnamed.DrawerItem;
import unnamed.RideEventListener;
import unnamed.SessionActivity;

/**
 * Home: the drawer and the content it selects, the car map first. While shown, the car-control
 * SDK's results reach the content through a ContinentalAPIReceiver.
 */
public class ActivityHome extends SessionActivity implements FragmentDrawer.OnDrawerItemSelectedListener {
    /**
     * One receiver instance is kept for the activity's life, so pauseSekor gets the same object
     * that resumeSekor registered.
     */
    private final ContinentalAPIReceiver receiver = new ContinentalAPIReceiver();
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_home);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores both fragments itself, so adding them again
        // would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.drawer, new FragmentDrawer())
                    .replace(R.id.content, new CarMapFragment(), "content")
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with whether the drawer is open, once the restored state is
        // known.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // commit() is asynchronous, so on first creation the content fragment may not be added
        // yet. Without this, findFragmentByTag could return null and the listener would stay
        // unset.
        getSupportFragmentManager().executePendingTransactions();
        Fragment content = getSupportFragmentManager().findFragmentByTag("content");
        receiver.listener = content instanceof RideEventListener ? (RideEventListener) content : null;
        SekorManager.getInstance().resumeSekor(this, receiver, null);
    }

    @Override
    protected void onPause() {
        SekorManager.getInstance().pauseSekor(this, receiver, null);
        super.onPause();
    }

    @Override
    public void onDrawerItemSelected(DrawerItem item) {
        Fragment content = Fragment.instantiate(this, item.className);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, content, "content").commit();
        // The listener is switched at once, while the replace commit is still pending, so results
        // go to the new screen even before it is attached.
        receiver.listener = content instanceof RideEventListener ? (RideEventListener) content : null;
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first, and only other items fall through.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.menu_about) {
            startActivity(new Intent(this, ActivityAbout.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

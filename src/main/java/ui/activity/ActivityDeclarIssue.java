/*
 * Lets the user declare damage on a car. It loads the known issue points for the VIN from the
 * intent and shows them in a four-page ViewPager, one CarIssueFragment per car side. It then sends
 * the chosen issue with a second loader. The Progress, Reload and container views switch between
 * loading, failure and content states inside the loader callbacks. The public carIssue field is
 * read when the menu is prepared and when the send loader is created, so it must be set before the
 * validate item is used.
 */
package ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mobeemonaco.R;

import java.util.ArrayList;

import ui.view.Progress;
import ui.view.Reload;

import unnamed.CarIssueFragment;
import unnamed.LocationPoint;
import android.support.v4.content.Loader;
import unnamed.PagedLoader;
import unnamed.SearchResultsLoader;
import unnamed.Session;
import unnamed.SessionActivity;
import unnamed.ApiClient;
import unnamed.ViewAnimations;
import unnamed.ViewSide;

public class ActivityDeclarIssue extends SessionActivity {

    /**
     * The two IDs keep the fetch and send loaders apart in the activity's LoaderManager, so they
     * must differ.
     */
    private static final int LOADER_ISSUES = 124578;
    private static final int LOADER_SEND = 987654;
    private String vin;
    public LocationPoint carIssue;
    private final LoaderManager.LoaderCallbacks<ApiClient.Response<ArrayList<LocationPoint>>> issuesLoaderCallbacks = new LoaderManager.LoaderCallbacks<ApiClient.Response<ArrayList<LocationPoint>>> () {

        @Override
        public Loader<ApiClient.Response<ArrayList<LocationPoint>>> onCreateLoader(int id, Bundle args) {
            // This runs on the first initLoader and on every restartLoader, so each reload shows
            // the white progress screen again and hides the pages.
            progress.setText(R.string.default_progress);
            progress.setBackgroundColor("#FFFFFF");
            progress.fadeIn(false);
            reload.hide();
            container.setVisibility(View.GONE);
            return new SearchResultsLoader(
                    ActivityDeclarIssue.this, Session.getSavedEmail(ActivityDeclarIssue.this),
                    Session.getSavedToken(ActivityDeclarIssue.this), vin);
        }

        @Override
        public void onLoadFinished(Loader<ApiClient.Response<ArrayList<LocationPoint>>> loader, ApiClient.Response<ArrayList<LocationPoint>> response) {
            progress.fadeOut(true);
            // On failure the pages stay hidden and Reload appears; its click restarts this loader.
            if(response.success) {
                container.setVisibility(View.VISIBLE);
                ArrayList<LocationPoint> loadedIssues = response.data;
                // A new non-null list is set even when the response carries no data, so getCount
                // becomes four and the pages show with no issues.
                pagerAdapter.issues = new ArrayList<>();
                if (loadedIssues != null) {
                    pagerAdapter.issues.addAll(loadedIssues);
                }
                pagerAdapter.notifyDataSetChanged();
            } else {
                container.setVisibility(View.GONE);
                reload.show();
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiClient.Response<ArrayList<LocationPoint>>> loader) {}
    };

    private final LoaderManager.LoaderCallbacks<ApiClient.Response<Void>> sendLoaderCallbacks = new LoaderManager.LoaderCallbacks<ApiClient.Response<Void>>() {
        @Override
        public Loader<ApiClient.Response<Void>> onCreateLoader(int id, Bundle args) {
            progress.setText(R.string.issues_send);
            progress.setBackgroundColor("#88000000");
            progress.fadeIn(true);
            // The loader captures carIssue, the ride id and the ride status as they are at restart
            // time.
            return new PagedLoader(ActivityDeclarIssue.this, Session.getSavedEmail(ActivityDeclarIssue.this),
                    Session.getSavedToken(ActivityDeclarIssue.this), vin, rideId, rideStatus, carIssue);
        }

        @Override
        public void onLoadFinished(Loader<ApiClient.Response<Void>> loader, ApiClient.Response<Void> response) {
            progress.fadeOut(true);
            if(response.success) {
                finish();
                showMessage(R.string.issues_sended);
            } else {
                showMessage(R.string.default_error);
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiClient.Response<Void>> loader) {}
    };

    private ViewPager viewPager;
    private IssuePagerAdapter pagerAdapter;
    private View container;
    private Progress progress;
    private Reload reload;
    private int rideId;
    private String rideStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setLogo(R.drawable.ab_logo_small);
        actionBar.setTitle(R.string.issue);

        setContentView(R.layout.a_declar_issue);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        progress = (Progress) findViewById(R.id.progress);
        reload = (Reload) findViewById(R.id.reload);
        container = findViewById(R.id.container);

        // The ride id falls back to -1 when the extra is missing, while the status and the VIN
        // become null.
        rideId = getIntent().getIntExtra("extra_ride_id", -1);
        rideStatus = getIntent().getStringExtra("extra_ride_status");
        vin = getIntent().getStringExtra("extra_car_vin");

        pagerAdapter = new IssuePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new ViewAnimations.FlipPageTransformer());

        final RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
        // Keeps the radio buttons in step with the page. This needs one RadioButton child per page
        // index, so four.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                ((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
            }
        });
        ((RadioButton)radioGroup.getChildAt(viewPager.getCurrentItem())).setChecked(true);


        // initLoader reuses a running or finished loader after a configuration change, so rotating
        // the screen does not fetch the issues again.
        getSupportLoaderManager().initLoader(LOADER_ISSUES, null, issuesLoaderCallbacks);

        reload.setOnReloadClick(new Reload.OnReloadClickListener() {
            @Override
            public void onReloadClick() {
                getSupportLoaderManager().restartLoader(LOADER_ISSUES, null, issuesLoaderCallbacks);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.a_declare_issue, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Visibility reflects carIssue only when the menu is prepared, so the item appears only
        // after the menu is invalidated once carIssue is set.
        final MenuItem validMenu = menu.findItem(R.id.menu_valid_issue);
        if(validMenu != null) {
            validMenu.setVisible(carIssue != null);
            // Clicks on an action view do not reach onOptionsItemSelected, so the listener goes on
            // the view itself. The menu resource must give the item an action view, or
            // getActionView returns null.
            validMenu.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // restartLoader drops any earlier send result, so each tap sends the issue
                    // again.
                    getSupportLoaderManager().restartLoader(LOADER_SEND, null, sendLoaderCallbacks);
                }
            });
        }
        return true;
    }

    final class IssuePagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<LocationPoint> issues = null;

        public IssuePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            final Bundle arguments = new Bundle();
            // Every page gets the same full issue list; the pages differ only by the side they
            // show.
            arguments.putParcelableArrayList("extra_carissuelist", issues);

            ViewSide side;
            // Positions 0 to 3 map to Front, Left, Back and Right. Because default shares the
            // branch with case 0, any other position falls back to Front and side is always
            // assigned.
            switch (position) {
                default:
                case 0:
                    side = ViewSide.Front;
                    break;
                case 1:
                    side = ViewSide.Left;
                    break;
                case 2:
                    side = ViewSide.Back;
                    break;
                case 3:
                    side = ViewSide.Right;
                    break;
            }
            arguments.putParcelable("extra_carviewtype", side);

            return Fragment.instantiate(ActivityDeclarIssue.this, CarIssueFragment.class.getName(), arguments);
        }

        @Override
        public final int getCount() {
            // Until the first successful load sets the list, the pager has no pages.
            return issues == null ? 0 : 4;
        }
    }
}

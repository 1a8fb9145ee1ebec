/*
 * Shows rides fetched by a loader for the selected period and user, with a period spinner and,
 * only when the signed-in user has the Admin role, a grid of users to filter by. The period and
 * user fields hold the filter, zero meaning none, and each change restarts the rides loader, which
 * reads them when it builds its task. The period spinner is refilled only by an answer loaded with
 * period zero; the users loader runs only when the grid is shown.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.mobeemonaco.R;

import java.util.ArrayList;

import ui.view.Progress;

/**
 * Ride history of the drawer: the rides of a billing period and, for an account owner, of the
 * user picked among the account's users.
 */
public class MapTabFragment extends BaseFragment {
    /**
     * Loader ids, distinct so the two loaders of this fragment's LoaderManager don't replace each
     * other.
     */
    private static final int LOADER_RIDES = 7301;
    private static final int LOADER_USERS = 7302;
    private Spinner periods;
    private GridView users;
    private ListView rides;
    private Progress progress;
    private UserPickerAdapter userAdapter;
    /**
     * The periods as currently in the spinner, so a spinner position maps to a period id.
     */
    private ArrayList<RideHistory.Charge> shownPeriods = new ArrayList<>();
    private int period;
    private int user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_map_tab, container, false);
        periods = (Spinner) view.findViewById(R.id.spinner);
        users = (GridView) view.findViewById(R.id.users);
        rides = (ListView) view.findViewById(R.id.rides);
        rides.setEmptyView(view.findViewById(R.id.empty));
        progress = (Progress) view.findViewById(R.id.progress);
        userAdapter = new UserPickerAdapter(host);
        users.setAdapter(userAdapter);
        users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Person picked = userAdapter.getUserAt(position);
                // Tapping the selected user again clears the filter to 0, otherwise selects that
                // user; period goes back to 0 so the next answer refills the spinner for that
                // user.
                user = picked.id == user ? 0 : picked.id;
                userAdapter.setSelectedUser(user == 0 ? null : picked);
                period = 0;
                getLoaderManager().restartLoader(LOADER_RIDES, null, ridesCallbacks);
            }
        });
        periods.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View row, int position, long id) {
                int picked = shownPeriods.get(position).id;
                // Skips a reload when the selected period is the one already loaded.
                if (picked != period) {
                    period = picked;
                    getLoaderManager().restartLoader(LOADER_RIDES, null, ridesCallbacks);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Only a signed-in user with the Admin role sees the user grid.
        boolean owner = Session.getUser() != null && Session.getUser().role == User.UserRole.Admin;
        users.setVisibility(owner ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_RIDES, null, ridesCallbacks);
        // The grid's visibility set in onCreateView decides whether users are loaded, so this
        // relies on onCreateView having run.
        if (users.getVisibility() == View.VISIBLE) {
            getLoaderManager().initLoader(LOADER_USERS, null, usersCallbacks);
        }
    }

    private final LoaderManager.LoaderCallbacks<ApiClient.Response<RideHistory>> ridesCallbacks = new LoaderManager.LoaderCallbacks<ApiClient.Response<RideHistory>>() {
        @Override
        @SuppressWarnings("unchecked")
        public Loader<ApiClient.Response<RideHistory>> onCreateLoader(int id, Bundle args) {
            // Runs on init and on each restart, taking user and period as they are at that moment,
            // so callers set them before restartLoader.
            progress.fadeIn(false);
            return new RideListTask(host, Session.getSavedEmail(host), Session.getSavedToken(host), user, period);
        }

        @Override
        public void onLoadFinished(Loader<ApiClient.Response<RideHistory>> loader, ApiClient.Response<RideHistory> response) {
            progress.fadeOut(true);
            if (response.success && response.data != null) {
                // The first answer for a user lists the months with rides; picking one loads its rides.
                if (period == 0) {
                    shownPeriods = response.data.periods;
                    periods.setAdapter(new PeriodAdapter(host, shownPeriods));
                }
                rides.setAdapter(new RideAdapter(host, response.data.data, users.getVisibility() == View.VISIBLE));
            } else if (response.message != null) {
                host.showError(response.message);
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiClient.Response<RideHistory>> loader) {
        }
    };

    private final LoaderManager.LoaderCallbacks<ApiClient.Response<ArrayList<Person>>> usersCallbacks = new LoaderManager.LoaderCallbacks<ApiClient.Response<ArrayList<Person>>>() {
        @Override
        public Loader<ApiClient.Response<ArrayList<Person>>> onCreateLoader(int id, Bundle args) {
            return new NotificationListLoader(host, Session.getSavedEmail(host), Session.getSavedToken(host));
        }

        @Override
        public void onLoadFinished(Loader<ApiClient.Response<ArrayList<Person>>> loader, ApiClient.Response<ArrayList<Person>> response) {
            // A failed users answer leaves the grid as it was, with no message.
            if (response.success) {
                userAdapter.setItems(response.data);
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiClient.Response<ArrayList<Person>>> loader) {
        }
    };
}

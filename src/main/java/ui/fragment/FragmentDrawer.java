/*
 * Shows the navigation drawer: a list of role-dependent items from a loader, framed by a profile
 * header and a logout footer. Fragment items are reported to the hosting activity through
 * OnDrawerItemSelectedListener and checked in the list, while activity items are launched
 * directly. The checked row is kept in position, a list position that counts the header row. It is
 * saved across recreation and realigned with the fragment tagged "content" whenever the back stack
 * changes. Tapping the header photo starts the camera, and a second loader uploads the returned
 * bitmap and stores the resulting URL on the session user.
 */
package ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mobeemonaco.R;

import java.util.ArrayList;

import unnamed.ApiClient;
import unnamed.BaseFragment;
import unnamed.DrawerAdapter;
import unnamed.DrawerHeader;
import unnamed.DrawerItem;
import unnamed.DrawerItemsLoader;
import unnamed.Session;
import unnamed.UploadPictureTask;
import unnamed.User;

public class FragmentDrawer extends BaseFragment implements
        Session.SessionListener,
        LoaderManager.LoaderCallbacks<ArrayList<DrawerItem>>,
        AdapterView.OnItemClickListener {

    /**
     * List position of the checked row, header included; with the single header added in
     * onCreateLoader, the default 1 is the first adapter item.
     */
    private int position = 1;
    private ListView listView;
    private DrawerAdapter adapter;
    private OnDrawerItemSelectedListener listener;
    private DrawerHeader headerView;

    private Bitmap photoBitmap;

    //-------------------------------------------------------------------------
    // Lifecycle
    //-------------------------------------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Selections are reported only when the hosting activity implements the listener;
        // otherwise fragment items are still checked but nobody is notified.
        if (activity instanceof OnDrawerItemSelectedListener ) {
            this.listener = (OnDrawerItemSelectedListener) activity;
        }

        // Paired with removeListener in onDestroy; a user change arrives in onUserChanged, which
        // reloads the items.
        Session.addListener(this);

        // Back navigation swaps the content fragment without a click here, so the checked row is
        // recomputed from the fragment now tagged "content".
        host.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                restoreSelection();
            }
        });


    }



    /**
     * Receives the captured photo and starts uploading it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1234 matches the camera intent started from the header image; every other
        // result goes to the superclass.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) {
            // Without an output URI, the camera app returns its picture as a bitmap in the "data"
            // extra.
            photoBitmap = (Bitmap) data.getExtras().get("data");
            // The upload loader reads photoBitmap when it is created, so the field must be set
            // before this call.
            getLoaderManager().initLoader(2548, null, this.photoCallbacks);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the checked list position that onSaveInstanceState wrote under the same
            // key.
            position = savedInstanceState.getInt("mPosition", position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_drawer, container, false);
        listView = (ListView) root.findViewById(R.id.list);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only once the view exists, because onCreateLoader adds the header and
        // footer to listView.
        listView.setOnItemClickListener(this);
        getLoaderManager().initLoader(2134, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mPosition", position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        Session.removeListener(this);
        super.onDestroy();
    }

    //-------------------------------------------------------------------------
    // Listeners
    //-------------------------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts header rows, so subtracting them gives the adapter index, e.g.
        // list position 1 with one header is item 0.
        DrawerItem item = adapter.getItemAt(position - listView.getHeaderViewsCount());
        if (item.type == DrawerItem.Type.ACTIVITY) {
            // An item whose class name cannot be resolved does nothing when tapped.
            try {
                Intent intent = new Intent(host, Class.forName(item.className));
                startActivity(intent);
            } catch (ClassNotFoundException ignored) {}
        } else if (item.type == DrawerItem.Type.FRAGMENT){
            if (listener != null) {
                listener.onDrawerItemSelected(item);
            }
            // Stores the list position, not the adapter index, which is what onLoadFinished and
            // restoreSelection check.
            this.position = position;
            listView.setItemChecked(this.position, true);
        }
    }

    public final void restoreSelection() {
        Fragment content = host.getSupportFragmentManager().findFragmentByTag("content");
        // adapter is set only once the first load has finished; until then there is nothing to check.
        if (content != null && adapter != null) {
            int total = adapter.getCount();
            for (int i = 0; i < total; i++) {
                DrawerItem item = adapter.getItemAt(i);
                if (item.type == DrawerItem.Type.FRAGMENT) {
                    // Matches on the fully qualified class name, so item.className must name the
                    // fragment's class exactly.
                    if (content.getClass().getName().equals(item.className)) {
                        // adapter index to list position (header rows come first)
                        listView.setItemChecked(i + listView.getHeaderViewsCount(), true);
                        // Kept as a list position, e.g. adapter index 2 with one header becomes
                        // position 3.
                        position = i + listView.getHeaderViewsCount();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void onUserChanged() {
        // Restarting rather than initializing runs onCreateLoader again, so the header is updated
        // and the items are rebuilt for the new user's role.
        getLoaderManager().restartLoader(2134, null, this);
    }

    @Override
    public final void onLogout() {
        // nothing to do
    }

    //-------------------------------------------------------------------------
    // Loader
    //-------------------------------------------------------------------------



    @Override
    public Loader<ArrayList<DrawerItem>> onCreateLoader(int id, Bundle args) {
        // The header and footer are added only on the first load; a restarted load reuses them.
        if (headerView == null) {
            headerView = new DrawerHeader(host);
            listView.addHeaderView(headerView, null, false);
            View mFooter = LayoutInflater.from(host).inflate(R.layout.v_footer_drawer, null);
            mFooter.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Session.logout(host);
                }
            });
            // Not selectable, like the header: only its button acts.
            listView.addFooterView(mFooter, null, false);
        }

        // Tapping the header image opens the camera; its result comes back to onActivityResult
        // with code 1234.
        headerView.setOnImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start photo
                Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(photoCaptureIntent, 1234);
            }
        });

        headerView.update();
        User user = Session.getUser();
        // With no logged-in user, the items are loaded for the plain User role.
        User.UserRole role = user != null ? user.role : User.UserRole.User;
        return new DrawerItemsLoader(host, role);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<DrawerItem>> loader, ArrayList<DrawerItem> data) {
        // Each load gets a new adapter, then the stored position is checked again.
        adapter = new DrawerAdapter(host, data);
        listView.setAdapter(adapter);
        listView.setItemChecked(position, true);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<DrawerItem>> loader) {
        // Detaches the list from the data of the reset loader.
        listView.setAdapter(null);
    }

    //-------------------------------------------------------------------------
    // Listener : application (activities)
    //-------------------------------------------------------------------------

    public interface OnDrawerItemSelectedListener {
        /**
         * Called with the fragment-type item the user tapped.
         */
        void onDrawerItemSelected(DrawerItem item);
    }

    /* -----------------------------------------------------------------------
     * Load pictures
     * -----------------------------------------------------------------------
     */
    private LoaderManager.LoaderCallbacks<ApiClient.Response<String>> photoCallbacks = new LoaderManager.LoaderCallbacks<ApiClient.Response<String>>() {

        @Override
        public Loader<ApiClient.Response<String>> onCreateLoader(int id, Bundle args) {

            // Shows the progress indicator in place of the photo while the upload runs.
            headerView.progress.setVisibility(View.VISIBLE);
            headerView.photo.setVisibility(View.INVISIBLE);

            // Uploads the captured bitmap with the saved email and token as credentials.
            return new UploadPictureTask(
                    host,
                    Session.getSavedEmail(host),
                    Session.getSavedToken(host),
                    photoBitmap
            );
        }

        @Override
        public void onLoadFinished(Loader<ApiClient.Response<String>> loader, ApiClient.Response<String> data) {
            if (data.success) {
                // On success the returned string becomes the user's photo URL; a failure with an
                // empty message is dropped without notice.
                Session.getUser().photoUrl = data.data;
            } else if (!TextUtils.isEmpty(data.message)) {
                host.showMessage(data.message);
            }

            // Destroying the loader lets the next capture start a fresh upload, since initLoader
            // on an existing id would only redeliver this result.
            headerView.update();
            getLoaderManager().destroyLoader(2548);
        }

        @Override
        public void onLoaderReset(Loader<ApiClient.Response<String>> loader) {

        }
    };
}

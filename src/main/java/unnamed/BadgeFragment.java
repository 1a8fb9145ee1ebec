/*
 * Lists the account's badges with BadgeUserAdapter and runs the actions the adapter reports:
 * toggling one on or off, linking it, unlinking it, or reporting it lost. Every action goes
 * through run, which reuses one loader ID and reloads the badge list when the action finishes.
 * Linking takes an extra step: it loads the users and shows a picker, so the badge is kept in
 * chosen until a user is picked. Each request carries the saved email and token from Session.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mobeemonaco.R;

import java.util.ArrayList;

import ui.view.Progress;

/**
 * Badges of the account, for its owner: switch one on or off, link it to a user or unlink it,
 * report it lost.
 */
public class BadgeFragment extends BaseFragment implements BadgeUserAdapter.OnBadgeActionListener {
    /**
     * Separate IDs let the list, an action and the user list load at the same time without
     * replacing each other.
     */
    private static final int LOADER_BADGES = 7401;
    private static final int LOADER_ACTION = 7402;
    private static final int LOADER_USERS = 7403;
    private BadgeUserAdapter adapter;
    private Progress progress;
    /**
     * Holds the badge whose link dialog is open. The user picker only answers after the user list
     * loads.
     */
    private AccountInfo chosen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_badge, container, false);
        progress = (Progress) view.findViewById(R.id.progress);
        adapter = new BadgeUserAdapter(host);
        adapter.listener = this;
        ((ListView) view.findViewById(R.id.badges)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing list loader after recreation instead of fetching the
        // badges again.
        getLoaderManager().initLoader(LOADER_BADGES, null, badgesCallbacks);
    }

    @Override
    public void onBadgeToggled(AccountInfo account) {
        // Sends the opposite of the badge's current state, so an active badge is switched off.
        run(new FlaggedLoader(host, Session.getSavedEmail(host), Session.getSavedToken(host), account.id, !account.isActive));
    }

    @Override
    public void onBadgeClicked(final AccountInfo account) {
        chosen = account;
        // The first item reads unlink when the badge has a user, and link otherwise.
        String link = getString(account.user != null ? R.string.badge_unlink : R.string.badge_link);
        new AlertDialog.Builder(host).setTitle(account.cardId)
                .setItems(new String[]{link, getString(R.string.badge_lost)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 1 is the lost item, the second entry in the array above.
                        if (which == 1) {
                            run(new TokenLoader(host, Session.getSavedEmail(host), Session.getSavedToken(host), account.id));
                        } else if (account.user != null) {
                            // The final false unlinks the badge from its current user.
                            run(new LinkIdentificationTask(host, Session.getSavedEmail(host), Session.getSavedToken(host),
                                    account.id, account.user.id, false));
                        } else {
                            // Linking first needs the list of users; the link itself is sent from
                            // usersCallbacks.
                            getLoaderManager().restartLoader(LOADER_USERS, null, usersCallbacks);
                        }
                    }
                }).show();
    }

    /** Runs an action on a badge, then loads the badges again. */
    @SuppressWarnings("unchecked")
    private void run(final Loader<?> action) {
        // All actions share LOADER_ACTION, so starting one while another is running replaces it.
        getLoaderManager().restartLoader(LOADER_ACTION, null, new LoaderManager.LoaderCallbacks<ApiClient.Response<?>>() {
            @Override
            public Loader<ApiClient.Response<?>> onCreateLoader(int id, Bundle args) {
                progress.fadeIn(true);
                // The cast is unchecked. Every loader passed to run must deliver an
                // ApiClient.Response, or onLoadFinished fails with a ClassCastException.
                return (Loader<ApiClient.Response<?>>) action;
            }

            @Override
            public void onLoadFinished(Loader<ApiClient.Response<?>> loader, ApiClient.Response<?> response) {
                // A failure with no message is not shown; the list is reloaded anyway.
                if (!response.success && response.message != null) {
                    host.showError(response.message);
                }
                // The action loader is destroyed before the reload, so its result is not delivered
                // again and the next action starts fresh.
                getLoaderManager().destroyLoader(LOADER_ACTION);
                getLoaderManager().restartLoader(LOADER_BADGES, null, badgesCallbacks);
            }

            @Override
            public void onLoaderReset(Loader<ApiClient.Response<?>> loader) {
            }
        });
    }

    private final LoaderManager.LoaderCallbacks<ApiClient.Response<ArrayList<AccountInfo>>> badgesCallbacks = new LoaderManager.LoaderCallbacks<ApiClient.Response<ArrayList<AccountInfo>>>() {
        @Override
        public Loader<ApiClient.Response<ArrayList<AccountInfo>>> onCreateLoader(int id, Bundle args) {
            // The fade-in is not animated here, while actions fade in with animation.
            progress.fadeIn(false);
            return new CarListLoader(host, Session.getSavedEmail(host), Session.getSavedToken(host));
        }

        @Override
        public void onLoadFinished(Loader<ApiClient.Response<ArrayList<AccountInfo>>> loader, ApiClient.Response<ArrayList<AccountInfo>> response) {
            progress.fadeOut(true);
            if (response.success) {
                // Replaces the whole list with the server's, so removed badges disappear.
                adapter.items.clear();
                adapter.items.addAll(response.data);
                adapter.notifyDataSetChanged();
            } else if (response.message != null) {
                host.showError(response.message);
            }
        }

        @Override
        public void onLoaderReset(Loader<ApiClient.Response<ArrayList<AccountInfo>>> loader) {
        }
    };

    /** The users to link the chosen badge to. */
    private final LoaderManager.LoaderCallbacks<ApiClient.Response<ArrayList<Person>>> usersCallbacks = new LoaderManager.LoaderCallbacks<ApiClient.Response<ArrayList<Person>>>() {
        @Override
        public Loader<ApiClient.Response<ArrayList<Person>>> onCreateLoader(int id, Bundle args) {
            return new NotificationListLoader(host, Session.getSavedEmail(host), Session.getSavedToken(host));
        }

        @Override
        public void onLoadFinished(Loader<ApiClient.Response<ArrayList<Person>>> loader, ApiClient.Response<ArrayList<Person>> response) {
            // Destroying the loader keeps the picker from opening again with the old result.
            getLoaderManager().destroyLoader(LOADER_USERS);
            // A failed user load shows no dialog and no error.
            if (!response.success) {
                return;
            }
            final UserPickerAdapter users = new UserPickerAdapter(host);
            users.setItems(response.data);
            new AlertDialog.Builder(host).setTitle(R.string.badge_link)
                    .setAdapter(users, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The final true links the badge kept in chosen to the picked user.
                            run(new LinkIdentificationTask(host, Session.getSavedEmail(host), Session.getSavedToken(host),
                                    chosen.id, users.getUserAt(which).id, true));
                        }
                    }).show();
        }

        @Override
        public void onLoaderReset(Loader<ApiClient.Response<ArrayList<Person>>> loader) {
        }
    };
}

/*
 * Builds the navigation drawer entries on a background thread from local resources, with no
 * network call. No list is kept between loads, so every start rebuilds it, and a list finished
 * while the loader is stopped is dropped.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.mobeemonaco.R;

import java.util.ArrayList;

public final class DrawerItemsLoader extends AsyncTaskLoader<ArrayList<DrawerItem>> {
    private final Context context;
    private final User.UserRole role;

    public DrawerItemsLoader(Context context, User.UserRole role) {
        super(context);

        this.context = context;
        this.role = role;
    }

    @Override
    public final ArrayList<DrawerItem> loadInBackground() {
        // Entries keep a fixed order: cars, map, badge when present, then contact.
        final ArrayList<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(CarMapFragment.class.getName(), context.getString(R.string.drawer_cars), R.drawable.s_drawer_car, DrawerItem.Type.FRAGMENT));
        items.add(new DrawerItem(MapTabFragment.class.getName(), context.getString(R.string.drawer_map), R.drawable.s_drawer_map, DrawerItem.Type.FRAGMENT));
        // Only the Admin role adds the badge entry, so an admin gets four items and any other
        // role, null included, gets three.
        if(role == User.UserRole.Admin) items.add(new DrawerItem(BadgeFragment.class.getName(), context.getString(R.string.drawer_badge), R.drawable.s_drawer_badge, DrawerItem.Type.FRAGMENT));
        items.add(new DrawerItem(ContactFragment.class.getName(), context.getString(R.string.drawer_contact), R.drawable.s_drawer_contact, DrawerItem.Type.FRAGMENT));

        return items;
    }

    @Override
    public final void deliverResult(ArrayList<DrawerItem> data) {
        // Nothing is stored here, so a result finished while stopped is lost and the next start
        // loads again.
        if (isStarted()) super.deliverResult(data);
    }

    @Override
    protected final void onStartLoading() {
        forceLoad();
    }

    @Override
    protected final void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        // Ensure the loader is stopped
        super.onReset();

        cancelLoad();
    }
}

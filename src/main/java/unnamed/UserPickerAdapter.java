/*
 * Lists people with avatar and name for picking one, and filters them by a typed query. allItems
 * holds the full list set through setItems, and items the rows on show. The filter reads allItems
 * on a worker thread, and its published result replaces items. The selected person, matched by id,
 * is drawn activated with a marker image.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mobeemonaco.R;

import java.util.ArrayList;
import java.util.List;

import ui.view.UserAvatar;

/**
 * Adaptateur des listes contenant les utilisateurs.
 */
public final class UserPickerAdapter extends BaseAdapter implements Filterable {

	/**
	 * The rows on show; replaced by setItems and by each filter result.
	 */
	private final ArrayList<Person> items = new ArrayList<Person>();
	/**
	 * The full list; the lock object for the filter's copy.
	 */
	private final ArrayList<Person> allItems = new ArrayList<Person>();
	private final LayoutInflater inflater;
	private UserFilter filter;
	private final Drawable selectedDrawable;
	private Person selectedUser;

	public UserPickerAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		selectedDrawable = res.getDrawable(R.drawable.user_selected);
	}

	public void setItems(ArrayList<Person> objects) {
		items.clear();
		// The filter reads allItems on its worker thread, so it is changed under its lock.
		synchronized (allItems) {
			allItems.clear();
			if (objects != null) {
				allItems.addAll(objects);
			}
			// Shows the whole new list, so an earlier filter result is dropped until the filter
			// runs again.
			items.addAll(allItems);
		}
		notifyDataSetChanged();
	}

	/**
	 * Selection is matched by id in getView, so a different object with the same id counts as
	 * selected.
	 */
	public void setSelectedUser(Person user) {
		selectedUser = user;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public Person getUserAt(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getUserAt(position);
	}

	@Override
	public long getItemId(int position) {
		Person user = getUserAt(position);
		return user.id;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		final ViewHolder holder;
		if (row == null) {
			holder = new ViewHolder();
			row = inflater.inflate(R.layout.li_pickuser, parent, false);
			holder.avatar = (UserAvatar) row.findViewById(R.id.useravatar);
			holder.label = (TextView) row.findViewById(R.id.label);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Obtention de l'item affiché
		final Person user = getUserAt(position);

		// Paramétrage de l'affichage de la ligne
		holder.label.setText(user.getDisplayName("\n"));
		holder.avatar.setUser(user);
		// The selected row is activated and its avatar image replaced by the marker.
		if (selectedUser != null && selectedUser.id == user.id) {
			row.setActivated(true);
			holder.avatar.setImage(selectedDrawable);
		} else {
			row.setActivated(false);
		}

		return row;
	}

	@Override
	public Filter getFilter() {
		// Created on first request and reused after.
		if (filter == null) {
			filter = new UserFilter();
		}
		return filter;
	}

	final class ViewHolder {

		public UserAvatar avatar;
		public TextView label;
	}

	final class UserFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final FilterResults results = new FilterResults();
			if (constraint == null || constraint.length() == 0) {
				// An empty query returns allItems itself, not a copy; publishResults copies it
				// into items, so the two lists stay separate.
				results.values = allItems;
				results.count = allItems.size();
				return results;
			}

			final List<Person> filtered = new ArrayList<Person>();
			final List<Person> users;
			synchronized (allItems) {
				// Takes a snapshot under the lock so setItems can change allItems while this loop
				// runs.
				users = new ArrayList<Person>(allItems);
			}
			for (Person user : users) {
				// Both name and query are uppercased and normalized, then matched as a substring,
				// so case differences do not prevent a match.
				String userName = user.getDisplayName("").toUpperCase();
				userName = KeyboardUtils.normalize(userName);
				String query = KeyboardUtils.normalize(constraint.toString().toUpperCase());
				if (userName.contains(query)) {
					filtered.add(user);
				}
			}
			results.values = filtered;
			results.count = filtered.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			@SuppressWarnings("unchecked")
			ArrayList<Person> filtered = (ArrayList<Person>) results.values;
			// Runs on the UI thread, so items only changes there.
			items.clear();
			items.addAll(filtered);
			notifyDataSetChanged();
		}
	}

}

/*
 * Fills navigation drawer rows from a list of items copied at construction, each row a label with
 * an icon, using a ViewHolder kept in the row tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobeemonaco.R;

import java.util.ArrayList;

/**
 * Adaptateur utilisé pour peupler les éléments du Navigation Drawer.
 */
public final class DrawerAdapter extends BaseAdapter {

	/**
	 * A copy: later changes to the caller's list do not reach the adapter.
	 */
	private final ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
	private final LayoutInflater inflater;

	public DrawerAdapter(Context context, ArrayList<DrawerItem> objects) {
		inflater = LayoutInflater.from(context);
		if (objects != null) {
			items.addAll(objects);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public DrawerItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		final ViewHolder holder;
		if (row == null) {
			holder = new ViewHolder();
			row = inflater.inflate(R.layout.li_drawer_item, parent, false);
			holder.label = (TextView) row.findViewById(R.id.label);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Obtention de l'item affiché
		final DrawerItem item = getItemAt(position);

		// Paramétrage de l'affichage de la ligne
		holder.label.setText(item.label);
		// Puts the icon at the start of the label at its own size; an iconRes of 0 shows no icon.
		holder.label.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);

		return row;
	}

	final class ViewHolder {

		public TextView label;
	}

}

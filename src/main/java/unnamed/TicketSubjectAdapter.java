/*
 * Supplies the spinner rows of ticket subjects, one label per Choice. ContactDialogFragment clears
 * and refills items after its loader finishes; with no getDropDownView override, BaseAdapter uses
 * getView for drop-down rows too.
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

public final class TicketSubjectAdapter extends BaseAdapter {

	/**
	 * Filled from outside; the caller must call notifyDataSetChanged after changing it.
	 */
	public final ArrayList<Choice> items = new ArrayList<Choice>();
	private final LayoutInflater inflater;

	public TicketSubjectAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	private Choice getSubjectAt(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getSubjectAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id -1.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.li_ticketsubject, parent, false);
			holder.label = (TextView) convertView.findViewById(R.id.label);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Obtention de l'item affiché
		final Choice subject = getSubjectAt(position);

		// Paramétrage de l'affichage de la ligne
		holder.label.setText(subject.label);

		return convertView;
	}

	final class ViewHolder {

		public TextView label;
	}
}

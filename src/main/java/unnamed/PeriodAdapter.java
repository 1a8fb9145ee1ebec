/*
 * Shows charges as label and price rows, both in the closed spinner view and in its drop-down
 * list. Both views build a ViewHolder from their own layout and share one bind step, which formats
 * the price.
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

import unnamed.RideHistory.Charge;

public final class PeriodAdapter extends BaseAdapter {

	private final ArrayList<Charge> items = new ArrayList<Charge>();
	private final LayoutInflater inflater;

	public PeriodAdapter(Context context, ArrayList<Charge> objects) {
		inflater = LayoutInflater.from(context);
		if (objects != null) {
			items.addAll(objects);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	private Charge getPeriodAt(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getPeriodAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike most adapters here, row ids come from the charge's own id.
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.li_period, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.bind(getPeriodAt(position));

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// A separate layout for drop-down rows; it must hold the same label and price ids the
			// holder looks up.
			convertView = inflater.inflate(R.layout.li_period_dropdown, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.bind(getPeriodAt(position));

		return convertView;
	}

	final class ViewHolder {

		public TextView labelView;
		public TextView priceView;

		public ViewHolder(View parent) {
			labelView = (TextView) parent.findViewById(R.id.label);
			priceView = (TextView) parent.findViewById(R.id.price);
		}

		public void bind(Charge charge) {
			labelView.setText(charge.label);
			// Only positive amounts are priced: 7.0 is rounded to 7.0 and printed "7,0" plus a
			// space and the currency, as every dot in the joined string, the currency's included,
			// becomes a comma; zero or less shows "-".
			if (charge.amount > 0) {
				priceView.setText((PriceRounder.roundToCents(charge.amount) + " " + charge.currency).replace(".",
						","));
			} else {
				priceView.setText("-");
			}
		}
	}
}

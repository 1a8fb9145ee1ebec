/*
 * Shows ride records with start and end date, hour and address, plus a title and a description
 * line. The showAvatars flag set at construction picks the mode: with avatars the title is the
 * price or an included label and the description adds the duration; without, a counter shows and
 * the title is the duration. Rides closed by an admin get an info button that fades a detail panel
 * in, which fades out again on tap.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobeemonaco.R;

import java.util.ArrayList;

import ui.view.UserAvatar;
import unnamed.RideHistory.RideRecord;

/**
 * Adaptateur permettant d'afficher une liste de courses.
 */
public final class RideAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * A copy of the list given at construction.
	 */
	private final ArrayList<RideRecord> items = new ArrayList<RideRecord>();

	private boolean showAvatars = false;
	private final int includeColor;
	private final int defaultColor;

	public RideAdapter(Context context, ArrayList<RideHistory.RideRecord> objects,
			boolean showAvatars) {
		inflater = LayoutInflater.from(context);
		if (objects != null) {
			items.addAll(objects);
		}
		this.showAvatars = showAvatars;

		// Both colors are resolved once here instead of on every bind.
		final Resources datas = context.getResources();
		includeColor = datas.getColor(R.color.red_e4002b);
		defaultColor = datas.getColor(R.color.grey_474849);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	private RideRecord getRideAt(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getRideAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		final ViewHolder holder;
		if (row == null) {
			holder = new ViewHolder();
			row = inflater.inflate(R.layout.li_ride, parent, false);
			holder.counterView = row.findViewById(R.id.counter);
			holder.avatar = (UserAvatar) row.findViewById(R.id.useravatar);
			holder.avatar.setInitialTextSize(12);
			holder.titleBold = (TextView) row.findViewById(R.id.text_desc_bold);
			holder.descView = (TextView) row.findViewById(R.id.text_desc);
			holder.startDateView = (TextView) row.findViewById(R.id.start_date);
			holder.startHourView = (TextView) row.findViewById(R.id.start_hour);
			holder.startAddressView = (TextView) row.findViewById(R.id.start_address);
			holder.endDateView = (TextView) row.findViewById(R.id.end_date);
			holder.endHourView = (TextView) row.findViewById(R.id.end_hour);
			holder.endAddressView = (TextView) row.findViewById(R.id.end_address);
			holder.infoView = row.findViewById(R.id.info);
			holder.rideInfoView = row.findViewById(R.id.ride_info);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Obtention de l'item affiché
		final RideRecord ride = getRideAt(position);

		// Paramétrage de l'affichage de la ligne
		StringBuilder details = new StringBuilder();
		// Avatar mode: the title is the price, or the included label, and the duration moves into
		// the description.
		if (showAvatars) {
			holder.counterView.setVisibility(View.GONE);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.avatar.setUser(ride.user);
			if (ride.include) {
				holder.titleBold.setText(R.string.include);
				holder.titleBold.setTextColor(defaultColor);
			} else {
				// A priced ride shows its price in includeColor; an included one shows the label
				// in defaultColor.
				holder.titleBold.setText(ride.price);
				holder.titleBold.setTextColor(includeColor);
			}
			holder.descView.setText(details.append(getDurationText(ride)).append(" ")
					.append(ride.distance).append(" ").append(ride.distanceUnit).toString());
		} else {
			holder.counterView.setVisibility(View.VISIBLE);
			holder.avatar.setVisibility(View.GONE);
			holder.titleBold.setText(getDurationText(ride));
			holder.titleBold.setTextColor(defaultColor);
			holder.descView.setText(
					details.append(ride.distance).append(" ").append(ride.distanceUnit).toString());
		}
		// Collapsed on every bind so a recycled row never starts with the panel open.
		holder.rideInfoView.setVisibility(View.GONE);
		if (ride.adminClose) {
			holder.infoView.setVisibility(View.VISIBLE);
			// The first tap fades the panel in over 300 ms and arms a tap on the panel that fades
			// it out and removes its own listener.
			holder.infoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewAnimations.fadeIn(holder.rideInfoView, 300);
					holder.rideInfoView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ViewAnimations.fadeOut(v, 300);
							v.setOnClickListener(null);
						}
					});
				}
			});
		} else {
			// The listener from an earlier binding stays on the view, but the view is hidden.
			holder.infoView.setVisibility(View.GONE);
		}

		holder.startDateView.setText(DateFormatter.format(ride.startTime, "dd MMM"));
		holder.startHourView.setText(DateFormatter.format(ride.startTime, "HH:mm"));
		holder.startAddressView.setText(ride.startAddress);

		holder.endDateView.setText(DateFormatter.format(ride.endTime, "dd MMM"));
		holder.endHourView.setText(DateFormatter.format(ride.endTime, "HH:mm"));
		holder.endAddressView.setText(ride.endAddress);

		return row;
	}

	private static String getDurationText(RideRecord ride) {
		final String duration;
		// A zero start or end time gives an empty duration; the times are in seconds, so start
		// 1000 and end 4900 give 3,900,000 ms.
		if (ride.startTime != 0 && ride.endTime != 0) {
			long totalRideTime = (ride.endTime - ride.startTime) * 1000;
			duration = formatDuration(totalRideTime);
		} else {
			duration = "";
		}
		return duration;
	}

	/**
	 * Whole hours use "1h05" form with minutes padded to two digits, shorter spans "N min";
	 * seconds are truncated, so 59,999 ms gives "0 min".
	 */
	public static String formatDuration(long duration) {
		StringBuilder hours = new StringBuilder();
		long hoursNumber = (duration / 3600000);
		long minutes = 0;
		if (hoursNumber > 0) {
			// For h ≥ 1 this is the remainder past the whole hours: 3,900,000 ms gives h = 1 and
			// (3,900,000 − 3,600,000) / 60,000 = 5 minutes.
			minutes = (duration % (hoursNumber * 3600000)) / 60000;
		} else {
			minutes = duration / 60000;
		}
		if (hoursNumber > 0) {
			hours.append(hoursNumber).append("h");
			if (minutes > 0) {
				// Pads to two digits: 1 hour 5 minutes becomes "1h05", and exact hours take the
				// "00" branch, so 7,200,000 ms gives "2h00".
				if (minutes < 10) {
					hours.append("0");
				}
				hours.append(minutes);
			} else {
				hours.append("00");
			}
		} else {
			// Under one hour: 2,700,000 ms gives "45 min".
			hours.append(minutes).append(" min");
		}
		return hours.toString();
	}

	final class ViewHolder {

		public View counterView;
		public UserAvatar avatar;

		public TextView titleBold;
		public TextView descView;

		public TextView startDateView;
		public TextView startHourView;
		public TextView startAddressView;

		public TextView endDateView;
		public TextView endHourView;
		public TextView endAddressView;

		public View infoView;
		public View rideInfoView;
	}
}

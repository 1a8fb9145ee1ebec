/*
 * Shows a list of badge accounts, one row per item, each with its 1-based position, card id, user
 * name, device and an activation switch. Callers fill items, call notifyDataSetChanged and set
 * listener; getView then binds a recycled or new row through a ViewHolder. Toggling the switch or
 * tapping the row reports that row's account to the listener. The logged-in user's own badge gets
 * no switch and no click handling.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;
import android.widget.TextView;

import com.mobeemonaco.R;

import java.util.ArrayList;

public final class BadgeUserAdapter extends BaseAdapter {

	public interface OnBadgeActionListener {

		void onBadgeToggled(AccountInfo accountInfo);

		void onBadgeClicked(AccountInfo accountInfo);
	}

	/**
	 * Filled directly by the caller, who must call notifyDataSetChanged afterwards; list order
	 * sets the row numbers, so index 0 shows "1".
	 */
	public final ArrayList<AccountInfo> items = new ArrayList<AccountInfo>();
	private final LayoutInflater inflater;
	/**
	 * Read once from the session at construction, so a later change of logged-in user is not seen
	 * by this adapter.
	 */
	private User currentUser;

	/**
	 * May stay null; it is checked at each event, not when the row is bound.
	 */
	public OnBadgeActionListener listener;

	public BadgeUserAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		currentUser = Session.getUser();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	private AccountInfo getItemAt(int position) {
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
	public View getView(final int position, View row, ViewGroup parent) {
		final ViewHolder holder;
		if (row == null) {
			holder = new ViewHolder();
			row = inflater.inflate(R.layout.li_badgeuser, parent, false);
			holder.container = row.findViewById(R.id.container);
			holder.numberView = (TextView) row.findViewById(R.id.number);
			holder.cardIdView = (TextView) row.findViewById(R.id.card_id);
			holder.nameView = (TextView) row.findViewById(R.id.name);
			holder.deviceView = (TextView) row.findViewById(R.id.device);
			holder.toggle = (Switch) row.findViewById(R.id.switchh);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Obtention de l'item affiché
		final AccountInfo account = getItemAt(position);

		// Paramétrage de l'affichage de la ligne
		holder.numberView.setText(String.valueOf(position + 1));
		holder.cardIdView.setText(account.cardId);
		// An account with no user hides the name line and puts the not-associated text in the
		// device slot.
		if (account.user == null) {
			holder.nameView.setVisibility(View.GONE);
			holder.deviceView.setText(R.string.badge_notasso);
		} else {
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setText(account.user.getDisplayName(" "));
			if (!TextUtils.isEmpty(account.device)) {
				holder.deviceView.setText(account.device);
			} else {
				// Clears device text left behind when a recycled row showed another account.
				holder.deviceView.setText(null);
			}
		}

		// Gestion du changement de l'état d'activation du badge
		holder.toggle.setOnCheckedChangeListener(null);
		// The previous listener was removed just above, so setting the state on a recycled row
		// does not fire onBadgeToggled for the account that row showed before.
		holder.toggle.setChecked(account.isActive);
		// Captures this binding's account; only the account is passed on, not the new checked
		// state.
		holder.toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (listener != null) {
					listener.onBadgeToggled(account);
				}
			}
		});

		OnClickListener onClick;
		// One listener object is shared by the number view and the container.
		onClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onBadgeClicked(account);
				}
			}
		};

		// L'utilisateur connecté ne peut désactiver son propre badge
		if (currentUser != null && currentUser.identification != null
				&& currentUser.identification.cardId.equalsIgnoreCase(account.cardId)) {
			// The card ids match ignoring case, so this row is the current user's: the switch is
			// hidden and both click targets are cleared.
			holder.toggle.setVisibility(View.GONE);
			holder.numberView.setOnClickListener(null);
			holder.container.setOnClickListener(null);
		} else {
			// Set again on every bind so a recycled row that last showed the user's own badge gets
			// its switch and clicks back.
			holder.toggle.setVisibility(View.VISIBLE);
			holder.numberView.setOnClickListener(onClick);
			holder.container.setOnClickListener(onClick);
		}

		return row;
	}

	final class ViewHolder {

		public View container;
		public TextView numberView;
		public TextView cardIdView;
		public TextView nameView;
		public TextView deviceView;
		public Switch toggle;
	}
}

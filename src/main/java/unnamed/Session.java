/*
 * Holds the signed-in state in static fields: the current User in memory, and its email and token
 * in PrefsStore. saveUser writes both and calls onUserChanged on each listener. logout clears the
 * user, sends a server logout in the background, removes the token and calls onLogout. isLoggedIn
 * reads the stored preferences, not the in-memory user, so it can be true after a restart while
 * hasUser is still false.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

public final class Session
{
	public interface SessionListener
	{
		public void onUserChanged();
		public void onLogout();
	}

	/**
	 * Shared by every caller. Listeners run on whichever thread calls saveUser or logout, which
	 * includes loader threads when an API call gets a 401.
	 */
	private static final ArrayList<SessionListener> listeners = new ArrayList<SessionListener>();
	private static User user = null;

	public static boolean hasUser() { return user != null; }

	public static boolean isLoggedIn(Context context)
	{
		String email = PrefsStore.getString(context, "PREF_EMAIL");
		String token = PrefsStore.getString(context, "PREF_TOKEN");
		return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(token);
	}

	public static void saveUser(Context context, User user)
	{
		Session.user = user;

		PrefsStore.beginBatch();
		PrefsStore.putString(context, "PREF_EMAIL", user.email);
		PrefsStore.putString(context, "PREF_TOKEN", user.token);
		PrefsStore.endBatch();

		for(SessionListener listener : listeners)
			if(listener != null)
				listener.onUserChanged();
	}

	@SuppressWarnings("unchecked")
	public static void logout(Context appContext)
	{
		user = null;

		Context context = appContext.getApplicationContext();
		new AsyncTask()
		{
			@Override
			protected Object doInBackground(Object[] params)
			{
				String[] p = (String[])params;
				ApiClient.logout(p[0], p[1]);
				return null;
			}
		}.execute(new String[]{PrefsStore.getString(context, "PREF_EMAIL"), PrefsStore.getString(context, "PREF_TOKEN")});

		// The email stays stored. After logout getSavedEmail still returns it, while isLoggedIn
		// becomes false.
		PrefsStore.remove(appContext, "PREF_TOKEN");

		for(SessionListener s : listeners)
			if(s != null)
				s.onLogout();
	}

	public static String getSavedEmail(Context context) { return PrefsStore.getString(context, "PREF_EMAIL"); }
	public static String getSavedToken(Context context) { return PrefsStore.getString(context, "PREF_TOKEN"); }
	public static User getUser() { return user; }
	/**
	 * Null listeners and listeners already in the list are ignored, so each is notified at most
	 * once per event.
	 */
	public static void addListener(SessionListener listener) { if(listener != null && !listeners.contains(listener)) listeners.add(listener); }
	public static void removeListener(SessionListener listener) { listeners.remove(listener); }
}

/*
 * Gets the current User either by password login or by token lookup, depending on which
 * constructor built it. It keeps the last Response, redelivers it on start, and fetches again when
 * shouldReload() says so or nothing is cached. Reset clears the cached result.
 */
package unnamed;

import android.content.Context;

public final class UserTask extends BaseLoader
{
	private final Context context;
	private final String email;
	private final String token;
	private final String password;
	private final boolean useToken;
	private ApiClient.Response<User> result;

	/**
	 * Password constructor: useToken is false, so loadInBackground calls
	 * ApiClient.loginWithPassword.
	 */
	public UserTask(Context context, String email, String token, String password)
	{
		super(context);

		this.context = context;
		this.email = email;
		this.token = token;
		this.password = password;
		this.useToken = false;
	}

	/**
	 * Token constructor: password is null and useToken is true, so loadInBackground calls
	 * ApiClient.fetchUser.
	 */
	public UserTask(Context context, String email, String token)
	{
		super(context);

		this.context = context;
		this.email = email;
		this.token = token;
		this.useToken = true;
		this.password = null;
	}

	@Override
	protected void onStartLoading()
	{
		if (result != null)
			setResult(result);

		if (shouldReload() || result == null)
			forceLoad();
	}

	@Override
	protected void onStopLoading()
	{
		cancelLoad();
	}

	@Override
	protected void onReset()
	{
		super.onReset();
		cancelLoad();

		if (result != null)
		{
			result = null;
		}
	}

	@Override
	public Object loadInBackground()
	{
		return useToken ? ApiClient.fetchUser(context, email, token) : ApiClient.loginWithPassword(context, email, token, password);
	}

	@Override
	public void deliverResult(Object result) { setResult((ApiClient.Response<User>)result); }
	/**
	 * Stores the result even while stopped, so onStartLoading can redeliver it later.
	 */
	private void setResult(ApiClient.Response<User> result)
	{
		this.result = result;
		if(isStarted())
			super.deliverResult(result);
	}
}

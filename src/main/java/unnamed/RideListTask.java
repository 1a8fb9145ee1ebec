/*
 * Loads the ride history for one user and period and keeps the last Response in result. On start
 * it first redelivers that cached value, then fetches again if shouldReload() says so or nothing
 * is cached yet. deliverResult and the redelivery both go through setResult, which stores the
 * result and passes it on only while started; reset drops the cache.
 */
package unnamed;

import android.content.Context;

public final class RideListTask extends BaseLoader
{
	private final Context context;
	private final String email;
	private final String token;
	private final int user;
	private final int period;
	private ApiClient.Response<RideHistory> result;

	public RideListTask(Context context, String email, String token, int user, int period)
	{
		super(context);

		this.context = context;
		this.email = email;
		this.token = token;
		this.period = period;
		this.user = user;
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
		return ApiClient.fetchRides(context, email, token, user, period);
	}

	@Override
	public void deliverResult(Object result) { setResult((ApiClient.Response<RideHistory>)result); }
	private void setResult(ApiClient.Response<RideHistory> result)
	{
		this.result = result;
		if(isStarted())
			super.deliverResult(result);
	}
}

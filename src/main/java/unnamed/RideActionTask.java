/*
 * Runs one ride action (cancel, start or close, as mapped in ApiClient.rideAction) off the main
 * thread. Every start forces the request again and nothing is cached, so a stop followed by a
 * start repeats the action on the server. Results are delivered only while the loader is started.
 */
package unnamed;

import android.content.Context;

public final class RideActionTask extends BaseLoader
{
	private final Context context;
	private final String email;
	private final String token;
	private final int rideId;
	private final String vin;
	private final int action;

	public RideActionTask(Context context, String email, String token, int action, int rideId, String vin)
	{
		super(context);

		this.context = context;
		this.email = email;
		this.token = token;
		this.action = action;
		this.rideId = rideId;
		this.vin = vin;
	}

	@Override
	protected void onStartLoading()
	{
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
	}

	@Override
	public Object loadInBackground()
	{
		return ApiClient.rideAction(context, email, token, action, rideId, vin);
	}

	@Override
	public void deliverResult(Object result)
	{
		ApiClient.Response response = (ApiClient.Response)result;
		if(isStarted())
			super.deliverResult(response);
	}
}

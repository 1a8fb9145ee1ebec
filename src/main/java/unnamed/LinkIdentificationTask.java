/*
 * Runs one link or unlink call for an identification on a background thread and hands the
 * ApiClient.Response back to its owner. Every start forces a new request, and stop or reset
 * cancels the one in flight. Because the result is not kept, a start after a stop sends the
 * request again.
 */
package unnamed;

import android.content.Context;

public final class LinkIdentificationTask extends BaseLoader
{
	private final Context context;
	private final String email;
	private final String token;
	private final int userId;
	private final int identificationId;
	private final boolean link;

	public LinkIdentificationTask(Context context, String email, String token, int identificationId, int userId, boolean link)
	{
		super(context);

		this.context = context;
		this.email = email;
		this.token = token;
		this.identificationId = identificationId;
		this.userId = userId;
		this.link = link;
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
		return ApiClient.linkIdentification(context, email, token, identificationId, userId, link);
	}

	@Override
	public void deliverResult(Object result)
	{
		// A result that arrives after the loader has stopped is dropped instead of delivered.
		ApiClient.Response response = (ApiClient.Response)result;
		if(isStarted())
			super.deliverResult(response);
	}
}

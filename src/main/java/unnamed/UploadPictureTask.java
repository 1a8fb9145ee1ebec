/*
 * Uploads one Bitmap as the user's picture in the background and delivers the Response, whose data
 * is the new picture URL. Every start forces a new upload, and stop or reset cancels it. Results
 * are passed on only while the loader is started.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public final class UploadPictureTask extends BaseLoader
{
	private final Context context;
	private final String email;
	private final String token;
	private final Bitmap image;

	public UploadPictureTask(Context context, String email, String token, Bitmap image)
	{
		super(context);

		this.context = context;
		this.email = email;
		this.token = token;
		this.image = image;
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
		return ApiClient.uploadPicture(context, email, token, image);
	}

	@Override
	public void deliverResult(Object result)
	{
		ApiClient.Response response = (ApiClient.Response)result;
		if(isStarted())
			super.deliverResult(response);
	}
}

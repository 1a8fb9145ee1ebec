/*
 * Puts a loaded bitmap into an image view and then fades it in from a placeholder drawable. The
 * fade is shorter the closer the source is: network, then disc cache, then memory cache. Through
 * the only public constructor every source animates, and the base duration is 300 ms.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class FadeInDisplayer implements BitmapDisplayer  {
	private final int duration;
	private final Drawable drawable;

	private final boolean animateFromNetwork;
	private final boolean animateFromDisc;
	private final boolean animateFromMemory;

	public FadeInDisplayer(Drawable drawable) {
		this(drawable, 300, true, true, true);
	}

	private FadeInDisplayer(Drawable drawable, int durationMillis, boolean animateFromNetwork, boolean animateFromDisc, boolean animateFromMemory) {
		this.duration = durationMillis;
		this.drawable = drawable;
		this.animateFromNetwork = animateFromNetwork;
		this.animateFromDisc = animateFromDisc;
		this.animateFromMemory = animateFromMemory;
	}

	@Override
	public final void display(final Bitmap bitmap, final ImageAware imageAware, final LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(bitmap);

		// Holds the fade length in milliseconds that is passed to startTransition; with 300 it is
		// 300 for network, 150 for disc and 100 for memory, and it stays 0 for other sources.
		int startFromAlpha = 0;
		switch (loadedFrom) {
		case NETWORK:
			startFromAlpha = animateFromNetwork ? duration : 0;
			break;
		case DISC_CACHE:
			startFromAlpha = animateFromDisc ? (duration / 2) : 0;
			break;
		case MEMORY_CACHE:
			startFromAlpha = animateFromMemory ? (duration / 3) : 0;
			break;
		default:
			break;
		}
		if (animateFromNetwork && loadedFrom == LoadedFrom.NETWORK
				|| animateFromDisc && loadedFrom == LoadedFrom.DISC_CACHE
				|| animateFromMemory && loadedFrom == LoadedFrom.MEMORY_CACHE) {

			ImageView view = (ImageView) imageAware.getWrappedView();
			if (view != null) {
				// The placeholder is the start layer and the bitmap just set is the end layer, so
				// the transition runs from placeholder to image.
				final Drawable[] layers = new Drawable[] { drawable, view.getDrawable() };
				TransitionDrawable fadeImage = new TransitionDrawable(layers);
				if (view != null) {
					((ImageView)view).setImageDrawable(fadeImage);
				}
				fadeImage.startTransition(startFromAlpha);
			}

		}
	}
}

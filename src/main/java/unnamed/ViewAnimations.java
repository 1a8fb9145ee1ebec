package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewPager;
import android.view.View;

import ui.view.CircularProgress;

/**
 * The app's view animations.
 */
public final class ViewAnimations {

    private ViewAnimations() {
    }

    public static void fadeIn(final View view, long duration) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // Clearing the listener stops an earlier fadeOut's end callback from setting this view
        // GONE after it has faded in.
        view.animate().alpha(1f).setDuration(duration).setListener(null);
    }

    /** Fades the view out, then sets it GONE. */
    public static void fadeOut(final View view, long duration) {
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // Alpha goes back to 1, so the next plain show is not invisible.
                view.setAlpha(1f);
            }
        });
    }

    /** Shakes the view sideways, to show that its value is wrong. */
    public static void shake(View view) {
        // 8 dp in pixels. At density 2 this is 16 px.
        float d = 8 * view.getResources().getDisplayMetrics().density;
        // The swings halve at the end and settle at 0, all within 400 ms.
        ObjectAnimator.ofFloat(view, "translationX", 0, d, -d, d, -d, d / 2, -d / 2, 0).setDuration(400).start();
    }

    /** Animates the gauge from its value to the target, on a scale of 0 to 1. */
    public static void animateProgress(float target, final CircularProgress progress) {
        // Starting from the gauge's current value lets a call made mid-run go on smoothly.
        ValueAnimator animator = ValueAnimator.ofFloat(progress.getProgress(), target);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress.setProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Turns the pages like a card flipped around its vertical axis. */
    public static class FlipPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Cancels the pager's sideways slide, so every page turns in place.
            page.setTranslationX(-position * page.getWidth());
            // Position 1 gives -180°, a page seen from behind.
            page.setRotationY(position * -180f);
            // Only a page within half a page of the centre shows, which hides the back faces.
            page.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
        }
    }
}

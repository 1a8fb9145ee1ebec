package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding layer widget, which no registry serves: a panel at the bottom of its
 * parent that is closed (state 0, moved down out of sight but for its offset) or opened (state 2).
 * Sliding it by hand is not drawn here: setSlidingEnabled only records the setting.
 */
public class SlidingLayer extends FrameLayout {
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPENED = 2;
    public int currentState = STATE_CLOSED;
    private boolean slidingEnabled = true;
    private int offsetDistance;
    private OnInteractListener listener;

    public interface OnInteractListener {
        void onOpen();

        void onClose();
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    public int getOffsetDistance() {
        return offsetDistance;
    }

    public boolean isOpened() {
        return currentState == STATE_OPENED;
    }

    public void setLayerState(int state, boolean smoothAnim, boolean force) {
        if (state == currentState && !force) {
            return;
        }
        // The listener hears of the move before it is made, as the layer starts to slide.
        if (listener != null) {
            if (state == STATE_OPENED) {
                listener.onOpen();
            } else {
                listener.onClose();
            }
        }
        currentState = state;
        // smoothAnim is ignored: the layer jumps at once, where the library animates the slide.
        setTranslationY(state == STATE_OPENED ? 0 : Math.max(0, getHeight() - offsetDistance));
    }
}

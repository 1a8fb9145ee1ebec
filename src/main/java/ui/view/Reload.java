/*
 * A button that passes its clicks to one OnReloadClickListener. show and hide only toggle its
 * visibility.
 */
package ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button shown when a load failed, to load again.
 */
public class Reload extends Button {
    private OnReloadClickListener listener;

    public interface OnReloadClickListener {
        void onReloadClick();
    }

    public Reload(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The button's own click listener is set here. Replacing it with setOnClickListener would
        // stop reload callbacks.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReloadClick();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null makes clicks do nothing.
     */
    public void setOnReloadClick(OnReloadClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        setVisibility(GONE);
    }
}

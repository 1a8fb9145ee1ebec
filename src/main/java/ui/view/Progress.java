/*
 * Inflates a progress layout into this LinearLayout and styles its label from standard text
 * attributes set in XML. The orientation attribute lays the inner layout out vertically or
 * horizontally and decides whether the label's 15dp gap goes above or beside the rest. fadeIn and
 * fadeOut change visibility either through a 150 ms animation or at once, and the setters pass
 * straight through to the label.
 */
package ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeemonaco.R;

import unnamed.ViewAnimations;

/**
 * Progress based on LinearLayout (Vertical or Horizontal), with style using differents parameter
 */

public class Progress extends LinearLayout {
    /**
     * Read by position in initView: index 0 is size, 1 color, 2 orientation and 3 text.
     */
    private static final int[] STYLEABLE_ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.orientation,
            android.R.attr.text
    };


    private TextView textView;

    public Progress(Context context) {
        super(context);
        initView(context, null);
    }

    public Progress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Progress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Init Progress View, load the TextView representation.
     */
    private void initView(Context context, AttributeSet attrs) {
        // In the layout editor nothing is inflated, so textView stays null there.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.v_progress, this);
            textView = (TextView) findViewById(R.id.Progress_tv);
            // Being clickable, this view consumes touches instead of letting them reach the views
            // beneath it.
            setClickable(true);


            // Views built from code get no attributes and keep the inflated layout's own text and
            // orientation.
            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, STYLEABLE_ATTRS);
                // -1 marks an unset size, so only positive sizes are applied, in pixels as read.
                int textSize = a.getDimensionPixelSize(0, -1);
                ColorStateList textColor = a.getColorStateList(1);
                // Defaults to 1, the value of LinearLayout.VERTICAL.
                int orientation = a.getInt(2, 1);
                String text = a.getString(3);
                a.recycle();

                if (!TextUtils.isEmpty(text)) textView.setText(text);
                if (textSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                if (textColor != null) textView.setTextColor(textColor);

                ((LinearLayout) getChildAt(0)).setOrientation(orientation);

                //Set layout margins by dp
                int dpValue = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        15,
                        getResources().getDisplayMetrics()
                );
                // 15dp in pixels, e.g. 30 at density 2, becomes the label's top margin when
                // vertical and its left margin otherwise.
                if (orientation == LinearLayout.VERTICAL) {
                    ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(0, dpValue, 0, 0);
                } else {
                    ((LinearLayout.LayoutParams) textView.getLayoutParams()).setMargins(dpValue, 0, 0, 0);
                }
            }
        }
    }

    /**
     * ProgressBar fade out
     * ViewAnimations
     */
    public final void fadeOut(boolean animate) {
        // Animates only while the view is not already gone; otherwise, or with animate false, it
        // is hidden at once.
        if (animate && getVisibility() != GONE) {
            ViewAnimations.fadeOut(this, 150L);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Progress fade in
     * ViewAnimations
     */
    public final void fadeIn(boolean animate) {
        // Animates only when the view is not yet visible; otherwise it is shown at once.
        if (animate && getVisibility() != VISIBLE) {
            ViewAnimations.fadeIn(this, 150L);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Set text on the TextView
     */
    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(int id) {
        textView.setText(id);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Set Background Color from a color string.
     */
    public void setBackgroundColor(String color) {
        // Color.parseColor accepts strings such as "#FF0000" and throws IllegalArgumentException
        // for any it cannot parse.
        setBackgroundColor(Color.parseColor(color));
    }
}

/*
 * Shows a person's photo, loaded by Universal Image Loader. While no drawable is set, it draws a
 * dark circle with up to two upper-case initials from the display name. setUser resets the
 * initials and clears the image, then asks for the photo. onDraw chooses between the photo and the
 * badge on every pass.
 */
package ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import unnamed.Person;

/**
 * A user's photo, or a round badge with the user's initials while there is none.
 */
public class UserAvatar extends ImageView {
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint initialsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty, so the badge is a bare circle until setUser is called.
     */
    private String initials = "";

    public UserAvatar(Context context) {
        this(context, null);
    }

    public UserAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        circle.setColor(Color.rgb(0x47, 0x48, 0x49));
        initialsPaint.setColor(Color.WHITE);
        initialsPaint.setTextAlign(Paint.Align.CENTER);
        setInitialTextSize(16);
    }

    public void setUser(Person user) {
        initials = "";
        if (user != null) {
            // Keeps the first letter of at most two non-empty words. For "ana maria lopez" the
            // initials are "AM". Double spaces give empty parts, which are skipped.
            for (String part : user.getDisplayName(" ").split(" ")) {
                if (!part.isEmpty() && initials.length() < 2) {
                    initials += Character.toUpperCase(part.charAt(0));
                }
            }
        }
        // Clears the previous photo first, so the badge shows until the new image arrives, or
        // stays if there is no URL.
        setImageDrawable(null);
        // The photo is requested only when the loader has been initialised, so calling ImageLoader
        // before its setup cannot break the avatar.
        if (user != null && !TextUtils.isEmpty(user.photoUrl) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(user.photoUrl, this);
        }
        invalidate();
    }

    public void setImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    /** @param sp size of the initials, in sp */
    public void setInitialTextSize(int sp) {
        initialsPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A photo, once set, replaces the badge entirely.
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circle);
        // ascent is negative, so this centres the text's glyph box on the view's middle rather
        // than putting the baseline there.
        float y = getHeight() / 2f - (initialsPaint.descent() + initialsPaint.ascent()) / 2;
        canvas.drawText(initials, getWidth() / 2f, y, initialsPaint);
    }
}

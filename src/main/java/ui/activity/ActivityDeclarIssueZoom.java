/*
 * Shows one car side enlarged so the user can drag a mask marker to the spot of an issue and then
 * add a comment. The issue comes in as the intent extra extra_carissue. Touches move the mask and
 * store its centre, in dp, in imageX and imageY. Entering a comment writes it into the issue and
 * returns the issue under the same extra with RESULT_OK.
 */
package ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.mobeemonaco.R;

import unnamed.CommentDialogFragment;
import unnamed.LocationPoint;
import unnamed.SessionActivity;

public class ActivityDeclarIssueZoom extends SessionActivity
        implements CommentDialogFragment.Listener {

    private ImageView maskView;
    private float topOffset;
    private ViewGroup container;
    private LocationPoint carIssue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Leaving by back therefore reports RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        final Resources res = getResources();
        carIssue = getIntent().getParcelableExtra("extra_carissue");

        setContentView(R.layout.a_declar_issue_zoom);

        container = (ViewGroup)findViewById(R.id.container);
        final ImageView image = (ImageView) findViewById(R.id.image);
        final View button = findViewById(R.id.button);

        // The front image also covers Front and any side not listed below.
        int index = R.drawable.img_issue_frontview;
        switch(carIssue.side){
            case Left: index = R.drawable.img_issue_leftview; break;
            case Right: index = R.drawable.img_issue_rightview; break;
            case Back: index = R.drawable.img_issue_backview; break;
            default: break;
        }
        image.setImageResource(index);

        // The mask is twice the screen width and height, and all later placement works from its
        // centre.
        maskView = new ImageView(this);
        container.addView(maskView, new ViewGroup.LayoutParams(
                res.getDisplayMetrics().widthPixels * 2,
                res.getDisplayMetrics().heightPixels * 2));
        maskView.setBackgroundResource(R.drawable.mask_frame_issue);

        // 40 dp in pixels, truncated to a whole number; at density 2 this is 80. The mask centre
        // sits this far above the finger.
        topOffset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics());
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Example: on a 1080 px wide screen the mask is 2160 wide, so w2 is 1080, and a
                // touch at x 500 gives setX(-580), which puts the centre at 500.
                final int w2 = maskView.getWidth() / 2;
                final int h2 = maskView.getHeight() / 2;

                final float x = (int) (event.getX() - w2);
                final float y = (int) (event.getY() - h2 - topOffset);

                // An axis moves only while the touch stays inside the container; otherwise the
                // mask keeps its last position on that axis.
                if(event.getX() > 0 && event.getX() < container.getWidth()) {
                    maskView.setX(x);
                }

                if(event.getY() > 0 && (event.getY() - topOffset) < container.getHeight()) {
                    maskView.setY(y);
                }

                // Stores the mask centre in dp: at density 2, a centre at 500 px becomes 250.
                carIssue.imageX = (w2 + maskView.getX()) / res.getDisplayMetrics().density;
                carIssue.imageY = (h2 + maskView.getY()) / res.getDisplayMetrics().density;
                return true;
            }
        });

        // Restores a saved position on the first layout, once the mask size is known. The dp
        // values are turned back into pixels and the mask is centred on them. Removing the
        // listener afterwards stops later layouts from snapping the mask back.
        maskView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @TargetApi(16)
            @Override
            public void onGlobalLayout() {
                int x = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, (float) carIssue.imageX, getResources().getDisplayMetrics());
                maskView.setX(x - maskView.getWidth() / 2);
                int y = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, (float) carIssue.imageY, getResources().getDisplayMetrics());
                maskView.setY(y - maskView.getHeight() / 2);

                // Below API 16 only the older removeGlobalOnLayoutListener name exists.
                if(Build.VERSION.SDK_INT < 16) {
                    maskView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    maskView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogFragment fragment = (DialogFragment)
                        Fragment.instantiate(
                                ActivityDeclarIssueZoom.this, CommentDialogFragment.class.getName());
                showDialogFragment(fragment);
            }
        });
    }

    /**
     * Called by CommentDialogFragment with the entered text, which is stored in typeStr before the
     * result is set and the screen closes.
     */
    @Override
    public final void onCommentEntered(String comment) {
        final Intent result = new Intent();
        carIssue.typeStr = comment;
        result.putExtra("extra_carissue", carIssue);
        setResult(RESULT_OK, result);
        finish();
    }
}

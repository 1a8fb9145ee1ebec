/*
 * Shows a text field with a button: a blank or whitespace-only entry shakes the field, anything
 * else is trimmed, handed to the hosting activity through its Listener method, and the dialog
 * closes.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mobeemonaco.R;

/**
 * Asks what a damage is; the host activity gets the text.
 */
public class CommentDialogFragment extends BaseDialogFragment {

    /**
     * The hosting activity must implement this, since the button handler casts getActivity to it.
     */
    public interface Listener {
        void onCommentEntered(String comment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_comment, container, false);
        final EditText text = (EditText) view.findViewById(R.id.text);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes an entry of spaces alone count as empty.
                if (TextUtils.isEmpty(text.getText().toString().trim())) {
                    ViewAnimations.shake(text);
                } else {
                    ((Listener) getActivity()).onCommentEntered(text.getText().toString().trim());
                    // Dismissed only after the listener has the text, so an empty entry keeps the
                    // dialog open.
                    dismiss();
                }
            }
        });
        return view;
    }
}

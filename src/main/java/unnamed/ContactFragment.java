package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeemonaco.R;

/**
 * Contact page of the drawer: its button opens the form that sends a ticket to the support.
 */
public class ContactFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_contact, container, false);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap shows a new dialog instance, tagged by its class name through the
                // host's fragment manager.
                host.showDialogFragment(new ContactDialogFragment());
            }
        });
        return view;
    }
}

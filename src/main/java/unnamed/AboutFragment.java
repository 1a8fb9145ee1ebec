/*
 * Shows a web page in a WebView that opens on the terms of use. Two buttons switch it between the
 * terms and the legal notice, whose URLs come from ApiClient.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mobeemonaco.R;

/**
 * About the app: its terms of use and its legal notice, shown from the server.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_about, container, false);
        // Declared final so the click listeners can load pages into the same WebView.
        final WebView page = (WebView) view.findViewById(R.id.web);
        view.findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.loadUrl(ApiClient.getTermsUrl());
            }
        });
        view.findViewById(R.id.legal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.loadUrl(ApiClient.getLegalUrl());
            }
        });
        // The terms are the first page shown.
        page.loadUrl(ApiClient.getTermsUrl());
        return view;
    }
}

/*
 * Shows the about screen by setting the action bar title and logo and placing an AboutFragment in
 * the content area.
 */
package ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.mobeemonaco.R;

import unnamed.AboutFragment;
import unnamed.BaseToolbarActivity;

public class ActivityAbout extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setLogo(R.drawable.ab_logo_small);
        actionBar.setTitle(R.string.about);

		// After recreation the fragment manager restores the existing fragment, so replacing it
		// again would only rebuild it.
		if(savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
			.replace(android.R.id.content, new AboutFragment(), "content")
			.commit();
		}
	}

}

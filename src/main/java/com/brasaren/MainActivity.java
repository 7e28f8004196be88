/*
 * Entry screen that fills a full-screen container built in code with MainFragment, passing on any
 * URL extra from its start intent under BrowserActivity's key. The fragment is created only on a
 * fresh start and is looked up by container id after recreation. That way mainFragment is always
 * set before the help menu item casts it and calls its flip.
 */
package com.brasaren;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class MainActivity extends SherlockFragmentActivity {

	/**
	 * Container id. Fragments are added under it and found again by it after a restore.
	 */
	private static final int CONTENT_VIEW_ID = 10101010;

	private Fragment mainFragment;
	public boolean helpDisplayed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Bundle fragmentBundle = new Bundle();
			fragmentBundle.putString(BrowserActivity.URL, getIntent().getStringExtra(BrowserActivity.URL));
			mainFragment = Fragment.instantiate(this, MainFragment.class.getName(), fragmentBundle);
			ft.add(CONTENT_VIEW_ID, mainFragment);
			ft.commit();
		} else {
			// The fragment manager has already restored the fragment into the container.
			mainFragment = getSupportFragmentManager().findFragmentById(CONTENT_VIEW_ID);
		}

		setTitle("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSherlock().getMenuInflater().inflate(R.menu.browser, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_help) {
			((MainFragment) mainFragment).flip();
			helpDisplayed = !helpDisplayed;
			// helpDisplayed starts false, so the first help click shows the pressed info icon and
			// the next one restores the help icon.
			item.setIcon(helpDisplayed ? R.drawable.icon_home_info_pressed : R.drawable.btn_help);
		}
		return super.onOptionsItemSelected(item);
	}

};

/*
 * Hosts one BrowserFragment in a full-screen container built in code, passing it the URL extra it
 * was started with, and offers up navigation and a help toggle in the action bar. onCreate creates
 * the fragment only on a fresh start and otherwise looks up the one the fragment manager restored.
 * Either way, browserFragment is set before menu clicks cast and use it. The help item calls the
 * fragment's flip and swaps its own icon to match helpDisplayed.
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

public class BrowserActivity extends SherlockFragmentActivity {

	public static final String URL = "url";

	/**
	 * Id given to the container built in code. The fragment is added under this id and found again
	 * by it after recreation.
	 */
	private static final int CONTENT_VIEW_ID = 10101010;

	private Fragment browserFragment;
	public boolean helpDisplayed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Bundle fragmentBundle = new Bundle();
			fragmentBundle.putString(URL, getIntent().getStringExtra(URL));
			browserFragment = Fragment.instantiate(this, BrowserFragment.class.getName(), fragmentBundle);
			ft.add(CONTENT_VIEW_ID, browserFragment);
			ft.commit();
		} else {
			// The fragment manager has already restored the fragment into the container.
			browserFragment = getSupportFragmentManager().findFragmentById(CONTENT_VIEW_ID);
		}

		setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSherlock().getMenuInflater().inflate(R.menu.browser, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.menu_help:
				((BrowserFragment) browserFragment).flip();
				// helpDisplayed starts false, so the first help click shows the pressed info icon
				// and the next one restores the help icon.
				helpDisplayed = !helpDisplayed;
				if (helpDisplayed) {
					item.setIcon(R.drawable.icon_home_info_pressed);
				} else {
					item.setIcon(R.drawable.btn_help);
				}
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

};

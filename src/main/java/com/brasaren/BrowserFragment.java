package com.brasaren;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import com.tekle.oss.android.animation.AnimationFactory;

/**
 * Shows the page of the URL argument. A ViewFlipper toggles to the help WebView.
 */
public class BrowserFragment extends Fragment {

	private ViewFlipper flipperBrowser;

	private boolean isFirstView = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.browser, container, false);

		flipperBrowser = (ViewFlipper) rootView.findViewById(R.id.flp_browser);

		loadInside((WebView) rootView.findViewById(R.id.web_browser), getArguments().getString(BrowserActivity.URL));
		loadInside((WebView) rootView.findViewById(R.id.web_help), "http://www.immigration-app.example/mobile/redir/about.php");

		return rootView;
	}

	/**
	 * Loads the URL, keeping link navigation inside the WebView instead of handing it to another app.
	 */
	private void loadInside(WebView webView, String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return false;
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * Flips to the help view and back, alternating the direction.
	 */
	public void flip() {
		if (isFirstView) {
			AnimationFactory.flipTransition(flipperBrowser, AnimationFactory.FlipDirection.LEFT_RIGHT);
		} else {
			AnimationFactory.flipTransition(flipperBrowser, AnimationFactory.FlipDirection.RIGHT_LEFT);
		}
		isFirstView = !isFirstView;
	}

}

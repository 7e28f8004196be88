/*
 * Home screen with nine shortcut buttons, each opening BrowserActivity on a server page, plus a
 * help page in a WebView reached by a flip animation. Each button also shows indicator text
 * fetched from the server. onCreateView wires every button to this fragment's onClick and the help
 * image to flip. Each onStart runs a LoadingTask, which reads a flat JSON object on a background
 * thread and, on success, sets each button's indicator from a fixed key. The page links and the
 * fetch both append one query string of device id and language, so the fragment must be attached
 * whenever that string is built.
 */
package com.brasaren;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.tekle.oss.android.animation.AnimationFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class MainFragment extends Fragment implements OnClickListener {

	/**
	 * Holds the button page and the help page; flip animates between them.
	 */
	private ViewFlipper flipperBrowser;

	private WebView webViewHelp;
	
	private CustomButtonIndicator buttonNews;
	private CustomButtonIndicator buttonWebsite;
	private CustomButtonIndicator buttonJobSearch;
	private CustomButtonIndicator buttonForum;
	private CustomButtonIndicator buttonSocialMedia;
	private CustomButtonIndicator buttonBlog;
	private CustomButtonIndicator buttonAssessment;
	private CustomButtonIndicator buttonAskQuestion;
	private CustomButtonIndicator buttonTrackIt;

	/**
	 * Stays true while the flipper shows the page it started on, and flip inverts it on every
	 * call.
	 */
	private boolean isFirstView = true;

	private ImageView viewHelp;

	private String getQueryString() {
		String language = Locale.getDefault().getLanguage();
		// Only French is kept. Any other default language is sent as en, so a German locale gives
		// lang=en and a French one gives lang=fr.
		if (!language.equals("fr"))
			language = "en";

		return "phone_id=" + getDeviceId() + "&lang=" + language;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private String getDeviceId() {
		// Reads ANDROID_ID through the attached activity's content resolver, so getActivity must
		// be non-null here.
		return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Advances the parser one token, then requires that token to be of the given type.
	 */
	private JsonToken checkNextToken(JsonParser jp, JsonToken jsonToken) throws IOException {
        jp.nextToken();
        return checkToken(jp, jsonToken);
    }

	/**
	 * Checks the current token without advancing. A mismatch throws JsonParseException with the
	 * expected and actual tokens and the parser location, and doInBackground catches it as an
	 * IOException.
	 */
	private JsonToken checkToken(JsonParser jp, JsonToken jsonToken) throws IOException {
			JsonToken currentToken = jp.getCurrentToken();
			if (currentToken != jsonToken) {
				throw new JsonParseException("Expected " + jsonToken + " , but got : " + currentToken, jp.getCurrentLocation());
			}
			return currentToken;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main, container, false);

		flipperBrowser = (ViewFlipper) rootView.findViewById(R.id.flp_browser);

		webViewHelp = (WebView) rootView.findViewById(R.id.web_help);
		webViewHelp.getSettings().setJavaScriptEnabled(true);
        webViewHelp.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loads the clicked link in the same help view instead of handing it to another
                // app.
                view.loadUrl(url);

                return false;
            }
        });
        webViewHelp.loadUrl("http://www.immigration-app.example/mobile/redir/about.php");

		buttonNews = (CustomButtonIndicator) rootView.findViewById(R.id.btn_news);
		// All nine buttons share this fragment as their listener, and onClick tells them apart by
		// view id.
		buttonNews.setOnClickListener(this);

		buttonWebsite = (CustomButtonIndicator) rootView.findViewById(R.id.btn_website);
		buttonWebsite.setOnClickListener(this);

		buttonJobSearch = (CustomButtonIndicator) rootView.findViewById(R.id.btn_job_search);
		buttonJobSearch.setOnClickListener(this);

		buttonForum = (CustomButtonIndicator) rootView.findViewById(R.id.btn_forum);
		buttonForum.setOnClickListener(this);

		buttonSocialMedia = (CustomButtonIndicator) rootView.findViewById(R.id.btn_social_media);
		buttonSocialMedia.setOnClickListener(this);

		buttonBlog = (CustomButtonIndicator) rootView.findViewById(R.id.btn_blog);
		buttonBlog.setOnClickListener(this);

		buttonAssessment = (CustomButtonIndicator) rootView.findViewById(R.id.btn_assessment);
		buttonAssessment.setOnClickListener(this);

		buttonAskQuestion = (CustomButtonIndicator) rootView.findViewById(R.id.btn_ask_question);
		buttonAskQuestion.setOnClickListener(this);

		buttonTrackIt = (CustomButtonIndicator) rootView.findViewById(R.id.btn_track_it);
		buttonTrackIt.setOnClickListener(this);

		viewHelp = (ImageView) rootView.findViewById(R.id.img_help);
		viewHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flip();
			}
		});
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so the indicator texts are fetched again each time the screen
		// returns.
		new LoadingTask().execute();
	}

	@Override
	public void onClick(View v) {
		// One intent serves every button; only the URL extra differs, each being a fixed page with
		// the query string appended. Views with any other id fall to the empty default and start
		// nothing.
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		String queryString = getQueryString();
		switch(v.getId()) {
			case R.id.btn_news:
				intent.putExtra(BrowserActivity.URL, "http://www.immigration-app.example/mobile/redir/news.php?" + queryString);
				startActivity(intent);
				break;

			case R.id.btn_website:
				intent.putExtra(BrowserActivity.URL, "http://www.immigration-app.example/mobile/redir/website.php?" + queryString);
				startActivity(intent);
				break;

			case R.id.btn_job_search:
				intent.putExtra(BrowserActivity.URL, "http://www.immigration-app.example/mobile/redir/jobsearch.php?" + queryString);
				startActivity(intent);
				break;

			case R.id.btn_forum:
				intent.putExtra(BrowserActivity.URL, "http://www.immigration-app.example/mobile/redir/forum.php?" + queryString);
				startActivity(intent);
				break;

			case R.id.btn_social_media:
				intent.putExtra(BrowserActivity.URL, "http://www.immigration-app.example/mobile/redir/socialmedia.php?" + queryString);
				startActivity(intent);
				break;

			case R.id.btn_blog:
				intent.putExtra(BrowserActivity.URL, "http://www.immigration-app.example/mobile/redir/blog.php?" + queryString);
				startActivity(intent);
				break;

			case R.id.btn_assessment:
				intent.putExtra(BrowserActivity.URL, "http://www.immigration-app.example/mobile/redir/assessment.php?" + queryString);
				startActivity(intent);
				break;

			case R.id.btn_ask_question:
				intent.putExtra(BrowserActivity.URL, "http://www.immigration-app.example/mobile/redir/askquestion.php?" + queryString);
				startActivity(intent);
				break;

			case R.id.btn_track_it:
				intent.putExtra(BrowserActivity.URL, "http://www.immigration-app.example/mobile/redir/trackit.php?" + queryString);
				startActivity(intent);
				break;

			default:
		}
	}

	public void flip() {
		// The first call flips LEFT_RIGHT and shows the pressed info icon. The next call flips
		// RIGHT_LEFT and restores the help icon, and they alternate from then on.
		if (isFirstView) {
			AnimationFactory.flipTransition(flipperBrowser, AnimationFactory.FlipDirection.LEFT_RIGHT);
			viewHelp.setImageResource(R.drawable.icon_home_info_pressed);
		} else {
			AnimationFactory.flipTransition(flipperBrowser, AnimationFactory.FlipDirection.RIGHT_LEFT);
			// isFirstView is false in this branch, so this clears the selected state.
			viewHelp.setSelected(isFirstView);
			viewHelp.setImageResource(R.drawable.btn_help);
		}
		isFirstView = !isFirstView;
	}
	
	/**
	 * Fetches the indicator texts off the UI thread and applies them to the buttons on the UI
	 * thread afterwards. values is filled only in doInBackground and read only in onPostExecute.
	 */
	private class LoadingTask extends AsyncTask<Void, Void, Boolean> {
		
		private final Map<String, String> values = new HashMap<String, String>();

		// Taken on the UI thread when the task is made, while the fragment is still attached.
		private final String queryString = getQueryString();

		@Override
		protected Boolean doInBackground(Void... objects) {
			boolean result = false;

			JsonFactory f = new JsonFactory();
			JsonParser jp = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Both timeouts are in milliseconds: 3 s to connect and 5 s of waiting between
				// reads.
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient httpClient = new DefaultHttpClient(httpParameters);

				String url = "http://www.immigration-app.example/mobile/api/api.php?" + queryString;
				HttpGet httpGet = new HttpGet(url);

				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				// With no entity nothing is parsed, yet result still becomes true, so every button
				// later gets a null indicator and draws none.
				if(httpEntity != null) {
					InputStream inputStream = httpEntity.getContent();

					// flat JSON object: field name -> indicator text
					jp = f.createJsonParser(inputStream);
					jp.getCurrentName();
					// The body must open with an object. Each loop step then requires a field name
					// followed by one value token, and the loop ends at END_OBJECT.
					checkNextToken(jp, JsonToken.START_OBJECT);
					while (jp.nextToken() != JsonToken.END_OBJECT) {
						checkToken(jp, JsonToken.FIELD_NAME);
						String fieldName = jp.getCurrentName();

						jp.nextToken();
						// getText gives the value token's text, so {"news":3,"blog":"new"} stores
						// news as 3 and blog as new. A repeated field name overwrites the earlier
						// value.
						values.put(fieldName, jp.getText());
					}
				}
				// Reached only when the request and the whole parse finish without exception. Any
				// IOException, including a mismatch from checkToken, leaves result false and the
				// buttons unchanged.
				result = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				// Once the parser exists, it is closed whether parsing succeeded or threw.
				if (jp != null) {
					try {
						jp.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Each button reads a fixed key. A key absent from the response yields null, which
				// CustomButtonIndicator draws as no indicator. invalidate is needed because
				// setIndicator does not request a redraw.
				buttonNews.setIndicator(values.get("news"));
        		buttonNews.invalidate();
        		    		
        		buttonWebsite.setIndicator(values.get("website"));
        		buttonWebsite.invalidate();
        		
        		buttonJobSearch.setIndicator(values.get("jobsearch"));
        		buttonJobSearch.invalidate();
        		
        		buttonForum.setIndicator(values.get("forum"));
        		buttonForum.invalidate();
        		
        		buttonSocialMedia.setIndicator(values.get("social"));
        		buttonSocialMedia.invalidate();
        		
        		buttonBlog.setIndicator(values.get("blog"));
        		buttonBlog.invalidate();
        		
        		buttonAssessment.setIndicator(values.get("assessment"));
        		buttonAssessment.invalidate();
        		
        		buttonAskQuestion.setIndicator(values.get("questions"));
        		buttonAskQuestion.invalidate();
        		
        		buttonTrackIt.setIndicator(values.get("trackit"));
        		buttonTrackIt.invalidate();
			}
		}

	}
	
}

/*
 * Shows a single-page pager whose fragment loads a remote video list into a WebView, below the
 * shared header and theme. onCreate must run first: it fills the static prefs, appContext, online
 * and swipeRefresh fields that TabFragment and the WebView callbacks read later. TabFragment calls
 * loadWebView on a fresh instance, so that method relies only on its parameters and these static
 * fields. Inside the page, a short tap on a link containing "twitch" opens the Twitch app, or its
 * store page if the app is missing. Other http navigation is handed to an external app.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.net.URLEncoder;

public class twitchVideos extends AppCompatActivity implements ActionBar.TabListener {
    /**
     * Static so the static nested TabFragment can read it for the dialog theme; it stays null
     * until onCreate assigns it.
     */
    public static SharedPreferences prefs;
    public CollectionPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public static Context context;
    public Context hostContext;
    public static Context appContext;
    /**
     * Written only in onCreate from the active network state and read by shouldOverrideUrlLoading;
     * it is not checked again while the page is open.
     */
    public static boolean online=true;
    /**
     * Static and assigned in onCreate; applySwipeEnabled checks it for null.
     */
    public static SwipeRefreshLayout swipeRefresh;
    /**
     * Time in milliseconds of the last ACTION_DOWN. Being static, it is shared by every WebView
     * that uses loadWebView.
     */
    public static long touchDownTime;
    /**
     * A press shorter than this many milliseconds counts as a tap: down at 1000 and up at 1150
     * gives 150 < 200, so it is a tap; up at 1250 gives 250, so it is not.
     */
    public static int clickThreshold = 200;

    /**
     * Static entry point the pager listener uses to reach the instance method.
     */
    public static void setSwipeRefreshEnabled(twitchVideos activity, boolean enabled) {
        activity.applySwipeEnabled(enabled);
    }

    /**
     * The null check covers calls made before onCreate has assigned swipeRefresh.
     */
    public final void applySwipeEnabled(boolean enabled) {
        SwipeRefreshLayout sr = swipeRefresh;
        if (sr != null) sr.setEnabled(enabled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Replaces the process-wide default handler, so whichever activity set it last handles all
        // uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(twitchVideos.this));
        setContentView(R.layout.twitch);
        hostContext = this;
        getSupportActionBar().hide();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // "ismeretlen" is the fallback shown when no username is stored.
        String userName = prefs.getString("username", "ismeretlen") ;

        RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);
        TextView textView66 = (TextView) findViewById(R.id.textView66);
        TextView cim = (TextView) findViewById(R.id.cim);
        ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);
        ImageView adBlockImage = (ImageView) findViewById(R.id.adblock);
        TextView adBlockTextView = (TextView) findViewById(R.id.adblock2);

        // Swipe Refresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        Intent refreshIntent = getIntent();
        ScrollView topLayout = (ScrollView) findViewById(R.id.topLayout);
        new header().reportUserToCrashlytics(this, prefs);

        // Each nested AppUtils call's result is the first argument of the next, so the innermost
        // showHeaderOnLayout runs first. The chain ends by configuring refresh on swipeRefresh
        // with this activity's intent.
        AppUtils.showHeaderImageAndText(AppUtils.showHeaderImage(AppUtils.showHeaderText(AppUtils.updateHeaderText(AppUtils.showHeaderOnLayoutWithPrefs(this, AppUtils.showHeaderOnImage(this, AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle), avatarLogoImg), liveStatusCircle, prefs), textView66, userName, prefs), cim, "Twitch videók", prefs), avatarLogoImg, prefs), adBlockImage, adBlockTextView, prefs).setRefreshBehavior(swipeRefresh, false, null, refreshIntent, getApplicationContext());
        new header().applyScrollTheme(prefs, null, topLayout, null, 0);
        new header().applyThemeToChildren(prefs, topLayout);

        // Get ConnectivityManager instance to check if online.
        twitchVideos.appContext = getApplicationContext();
        // Connectivity is read once per onCreate. A null manager leaves online at true.
        ConnectivityManager conMan = (ConnectivityManager) hostContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reset on every onCreate so an earlier offline result does not carry over.
        online = true;
        if (conMan != null) {
            NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
            // Any state other than CONNECTED, such as CONNECTING, counts as offline.
            if (activeNetwork == null || activeNetwork.getState() != NetworkInfo.State.CONNECTED) {
                online=false;
            }
        }

        // Set up the action bar.
        pagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager());
        final android.app.ActionBar actionBar2 = getActionBar();
        // getActionBar returns the framework action bar, not the support one, so it can be null
        // here. The NullPointerException catch lets onCreate continue without tabs.
        try {
            actionBar2.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_TABS);
        } catch (NullPointerException e) {
        }
        // Set up the ViewPager, attaching the adapter and setting up a listener for when the user swipes between sections.
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to two pages on each side alive; with getCount returning 1, only one page
        // exists.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager
                .addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
                // The parameter is a scroll state, not a position. 0 is SCROLL_STATE_IDLE, so
                // pull-to-refresh is enabled only while the pager is idle and disabled during a
                // drag or settle.
                setSwipeRefreshEnabled(twitchVideos.this, position == 0);
            }
            @Override
            public void onPageSelected(int position) {
                    try {
                        viewPager.setCurrentItem(position);
                    } catch (NullPointerException e) {
                    }
            }
        });
    }

    /**
     * Builds one TabFragment per index and passes the index under the key "object".
     */
    public class CollectionPagerAdapter extends FragmentPagerAdapter {
        public CollectionPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            TabFragment fragment = new TabFragment();
            Bundle args = new Bundle();
            // Our object is just an integer :-P
            args.putInt("object", i);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Only page 0 exists, so only label1 is ever used as a title.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0–2 map to the three labels; any other position gets a null title.
            switch (position) {
                case 0:
                    return getString(R.string.label1);
                case 1:
                    return getString(R.string.label2);
                case 2:
                    return getString(R.string.label3);
                default:
                    break;
            }
            return null;
        }
    }

    // Instances of this class are fragments representing a single
	// object in our collection.
	public static class TabFragment extends Fragment {

		public WebView webView;
        public ProgressDialog progDailog;

		@Override
		public View onCreateView(LayoutInflater inflater,
								 ViewGroup container, Bundle savedInstanceState) {
            // Get dialogtheme from theme prefs
            progDailog = new ProgressDialog(getActivity(), (new header()).getThemeStyle(prefs));

			// The three parts join to the full URL of the video page loaded into the WebView.
			String videosUrl = AppUtils.concatThreeStrings("https://app-host.example/", "android/", "twitch/videos2.htm");

			// The last two arguments ensure LayoutParams are inflated
			// properly.
			View rootView = inflater.inflate(
                            R.layout.twitchvideos, container, false);
			// loadWebView is called on a new twitchVideos that is never shown. This works because
			// that method uses only its arguments and static fields, with appContext supplying the
			// context for startActivity.
			webView = (WebView) rootView
					.findViewById(R.id.webView1);

			(new twitchVideos()).loadWebView(webView,progDailog, appContext,videosUrl,true);

			return rootView;
		}
	}

	/**
	 * Configures the WebView, installs a client handling progress, errors, navigation and tap
	 * detection, then loads url. mContext starts all external intents, and showProgDialog decides
	 * whether progDialog is shown and hidden.
	 */
	public void loadWebView(WebView webView, ProgressDialog progDialog, final Context mContext, final String url, 
			final boolean showProgDialog){
		if(webView != null){
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView. getSettings(). setUseWideViewPort(true);
			webView. getSettings().setBuiltInZoomControls(false);
			webView. setHorizontalScrollBarEnabled(false);
			// Passing true also clears disk-cached files, so every load fetches the page again.
			webView.clearCache(true);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url1) {
					// The dialog is closed only if it is showing, which avoids acting on a dialog
					// that was never shown or was already dismissed.
					if(showProgDialog && progDialog != null && progDialog.isShowing()){
						progDialog.cancel();
						progDialog.dismiss();
					}

					// The tap listener is installed only after a page finishes, so touches before
					// the first finish are not handled. Each later finish replaces the listener
					// with a new one.
					webView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
								case android.view.MotionEvent.ACTION_DOWN:
									touchDownTime = System.currentTimeMillis();
									break;
								case android.view.MotionEvent.ACTION_UP:
									// A short tap opens twitch links in the Twitch app or the browser
									if (System.currentTimeMillis() - touchDownTime < clickThreshold) {
										WebView.HitTestResult result = ((WebView) v).getHitTestResult();
										kodol k = new kodol();
										try {
											// The tapped link's extra is URL-encoded, encrypted
											// with kodol, hex-encoded, then decrypted back before
											// the "twitch" check. If getExtra returns null,
											// URLEncoder.encode throws and the outer catch reports
											// it.
											String encodeURL = kodol.bytesToHex(k.encrypt(URLEncoder.encode(result.getExtra())));
											String decodeURL = new String(k.decrypt(encodeURL));
											if (decodeURL.contains("twitch") || decodeURL.indexOf("twitch") != -1) {
												String url = String.valueOf(result.getExtra());
												String[] split = url.split("urlSplit");
												try {
													Intent intent = new Intent(Intent.ACTION_VIEW);
													intent.setPackage("tv.twitch.android.app");
													intent.setData(Uri.parse(split[1]));
													// When the Twitch app is missing, the intent is
													// replaced by the store page, which also drops the
													// package restriction.
													if (!appinstallDetect.isAppInstalled(mContext, "tv.twitch.android.app")) {
														intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=tv.twitch.android.app"));
													}
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													mContext.startActivity(intent);
												} catch (Exception e) {
													// If starting the package-targeted intent fails, the
													// same URI is opened with any app that can handle
													// it.
													Intent intent = new Intent(Intent.ACTION_VIEW);
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													intent.setData(Uri.parse(split[1]));
													mContext.startActivity(intent);
												}
											}
										} catch (Exception e) {
											AppUtils.reportError(e, e);
										}
									}
									break;
							}
							// Returning false lets the WebView still handle the touch, so
							// scrolling and normal link clicks keep working.
							return false;
						}
					});
				}


				
	            @Override
	            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
	                // Shown only if not already showing, so a redirect that starts another page
	                // does not stack dialogs.
	                if(showProgDialog && progDialog != null && !progDialog.isShowing()){
	                	progDialog.setMessage("Betöltés...");
	                	progDialog.setIndeterminate(false);
	                	progDialog.setCancelable(true);
	                	progDialog.setCanceledOnTouchOutside(false);
	                	progDialog.show();
	                }
	            }
	            
	            @Override
			    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			        // Any load error replaces the page with an error message. On a timeout,
			        // loading is stopped and a timeout message replaces it again.
			        webView.loadData("<html>Hiba a betöltés során!</html>", "text/html", null);
					if (errorCode == ERROR_TIMEOUT) {
						webView.stopLoading();
						webView.loadData("A kapcsolat nem hozhato letre, idotullepes!","text/html", "utf-8");
					}
			    }

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// While offline, every navigation is blocked and replaced with a no-connection
					// message.
					if(online){
						// http and https URLs open in an external app; returning true stops the
						// WebView from loading them. Any other scheme returns false and loads
						// inside the WebView.
						if (url != null && url.startsWith("http")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
							return true;
						} else {
							return false;
						}
					} else {
						view.loadData("Nincs internetkapcsolat!", "text/html", "utf-8");
						return true;
					}

                }
			});
			// Called last, so the client is installed before the first page callbacks fire.
			webView.loadUrl(url);

		}
	}
    	/**
    	 * Keeps the pager page in step with the selected action-bar tab.
    	 */
    	@Override
	public void onTabSelected(android.app.ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		viewPager.setCurrentItem(tab.getPosition());
	}
        @Override
        public void onTabReselected(android.app.ActionBar.Tab tab,
                        android.app.FragmentTransaction ft) {
        }
        
        @Override
        public void onTabUnselected(android.app.ActionBar.Tab tab,
                        android.app.FragmentTransaction ft) {
        }
}

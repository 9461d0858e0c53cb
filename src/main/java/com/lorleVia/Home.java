/*
 * Runs the home screen as a five-page ViewPager. Pages 0–2 and 4 load video pages into web views,
 * and page 3, the start page, is a grid of navigation panels. onCreate fills static fields (prefs,
 * pager, swipeRefresh, adminLevel, appContext) that the static TabFragment, bindPanels, styleTabs
 * and bindTabClicks read later, so those must only run after onCreate has set them. Each page
 * change recolours the header and status bar. Pull-to-refresh and onResume call
 * notifyDataSetChanged, which rebuilds every page because the adapter reports POSITION_NONE. Start
 * and resume also upload the messaging token and open the logout screen when the stored "loggedin"
 * flag is "0".
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorleVia.helper.popup;
import com.lorleVia.helper.premium.IabBroadcastReceiver;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Home extends AppCompatActivity implements ActionBar.TabListener, IabBroadcastReceiver.IabBroadcastListener {

	 /**
	  * Default shared preferences, assigned in onCreate; static so the static TabFragment can read
	  * them when it themes its progress dialog.
	  */
	 public static SharedPreferences prefs;
	public CollectionPagerAdapter pagerAdapter;
	/**
	 * Static so the listeners made by bindTabClicks, which hold no activity reference, can switch
	 * pages.
	 */
	public static ViewPager pager;
	/**
	 * Value of the "admin" preference, defaulting to "Ismeretlen"; TabFragment makes the admin
	 * panel visible only when it equals "Moderátor" or "Fejlesztő".
	 */
	public static String adminLevel;
	 /**
	  * Shared with TabFragment, which stops a running refresh spinner whenever a page view is
	  * created.
	  */
	 public static SwipeRefreshLayout swipeRefresh;
       public kodol encoder = new kodol();
	/**
	 * Source of the JobScheduler job id; as an instance field it restarts at 0 for each new Home,
	 * so each onCreate schedules id 0, which replaces a pending job with that id instead of adding
	 * one.
	 */
	public int jobIdCounter = 0;
	public static Context activityContext;
	/**
	 * Used by the panel click listeners to start activities; because it is not an activity
	 * context, each intent also sets FLAG_ACTIVITY_NEW_TASK.
	 */
	public static Context appContext;
/**
 * Set in onPageSelected: true for pages 0, 1, 2 and 4, false only for page 3.
 */
public boolean youtubeTabActive;
    public static TextView titleView;
	public String username;
    public ImageView avatarView;
	public RelativeLayout topLayout;
	public TextView subtitleView;
	public ScrollView scrollView;
	/**
	 * Views of the page-3 layout, reassigned by bindPanels each time that page is inflated, so
	 * they refer to the most recently created views.
	 */
	public static RelativeLayout pmPanel, youtubePanel, twitchPanel, chatboxPanel, twitchChatboxPanel, forumPanel, schedulePanel, contactPanel, userInfoPanel, happyHourPanel, verInfoPanel, moderatorsPanel, socialPanel, logoutPanel, optionsPanel, adminPanel;

	private void setSwipeEnabled(boolean enabled) {
		// enable / disable swipe-to-update
		if(swipeRefresh != null)
			swipeRefresh.setEnabled(enabled);
	}

	/**
	 * Subscribes to the app topic and sends the current FCM token together with
	 * the username and the app version to the server.
	 */
	public void sendTokenUpdate() {
		// Stays "notSet" when the package lookup below throws.
		String appVersion = "notSet";

		// Failures while initialising Firebase or subscribing to the topic are swallowed, so the
		// token upload below still runs.
		try{
			FirebaseApp.initializeApp(getApplicationContext());
			FirebaseMessaging.getInstance().subscribeToTopic("LorleVia");
		}catch (Exception e) {}

		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
		}

		try {
			String userName = username;
			// The plain payload is the URL-encoded username, the literal updateToken, the current
			// instance token and the app version, joined by "|". For example,
			// "ismeretlen|updateToken|T|notSet" when the token is T and the version lookup failed.
			// A null token is concatenated as the text "null". The payload goes through
			// encoder.encrypt and kodol.bytesToHex before it is appended to the query.
			String baseURL = "https://portal.example/android/coding.php?fileName=FCM.php?data="+kodol.bytesToHex(encoder.encrypt(URLEncoder.encode(String.valueOf(userName))+"|updateToken|"+FirebaseInstanceId.getInstance().getToken()+"|"+appVersion));

			// The request runs on an AsyncTask so the network call stays off the main thread; its
			// response is never read.
			new httpRequest().execute(baseURL);

		} catch (Exception e) {
		}
	}


    @Override
	public void onPause() {
    	super.onPause();
		// The flag is reread on every pause. Only the exact value "0" opens the logout screen, and
		// a missing key yields "" and keeps the user here.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String loggedInBool;
		loggedInBool = settings.getString("loggedin", "");
		if(loggedInBool.equals("0"))  {

			Intent act = new Intent(this, logout.class);
			act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(act);

		}
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {}
        } catch (Exception e) {}
    }

	@Override
	public void onResume() {
        super.onResume();
		// Runs on every resume, so the first launch uploads the token twice: once from onCreate
		// and once here.
		sendTokenUpdate();
		// This still uses the static prefs field set in onCreate; the local variable declared next
		// shadows it only from that point on.
		new header().applyScrollTheme(prefs, topLayout, scrollView, null, 0);
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);
		new LiveStatusLoop().updateStatusCircle(liveStatusCircle, prefs, getApplicationContext());

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String loggedInBool;
		loggedInBool = settings.getString("loggedin", "");
		// Same rule as onPause: only a stored "0" sends the user to the logout screen.
		if(loggedInBool.equals("0"))  {
			Intent act = new Intent(this, logout.class);
			act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(act);
		}
		// Refresh the pager's fragments
		pager.getAdapter().notifyDataSetChanged();
        try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {}
        } catch (Exception e) {}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
        FirebaseApp.initializeApp(getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Replaces the default handler for uncaught exceptions on all threads of the process with
        // one bound to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Home.this));
		Fabric.with(this, new Crashlytics());

		// setTheme comes before setContentView so the inflated layout picks up ytStyle.
		setTheme(R.style.ytStyle);
		setContentView(R.layout.home_swipe);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		activityContext = this;

		getSupportActionBar().hide();

        // Falls back to "ismeretlen" when no username is stored; the value is shown in the header
        // and sent with the token.
        username = prefs.getString("username", "ismeretlen");
		final RelativeLayout liveStatusCircle = (RelativeLayout) findViewById(R.id.liveStatusCircle);
		subtitleView = (TextView) findViewById(R.id.textView66);
		titleView = (TextView) findViewById(R.id.cim);
		avatarView = (ImageView) findViewById(R.id.avatarLogoImg);
		final TextView adblockText = (TextView) findViewById(R.id.adblock2);
		final ImageView adblock = (ImageView) findViewById(R.id.adblock);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		pager = (ViewPager) findViewById(R.id.pager);
        new header().reportUserToCrashlytics(this, prefs);

		topLayout = (RelativeLayout) findViewById(R.id.topLayout);

		AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle).setUserInfoClick(getApplicationContext(), avatarView);
		// The calls are nested, so the innermost runs first. The header is shown with prefs, then
		// the subtitle gets the username, the title gets "Portal home", then the avatar image is
		// set, then the adblock image and text. The scroll theme is applied last to the final
		// result.
		AppUtils.showHeaderImageAndText(AppUtils.showHeaderImage(AppUtils.updateHeaderText(AppUtils.showHeaderText(AppUtils.showHeaderOnLayoutWithPrefs(this, new header(), liveStatusCircle, prefs), subtitleView, username, prefs), titleView, "Portal home", prefs), avatarView, prefs), adblock, adblockText, prefs).applyScrollTheme(prefs, topLayout, scrollView, null, 0);

		// The purple status bar matches page 3, which is selected first further down.
		new header().setStatusBarColor(Color.parseColor("#6441a4"), getWindow());

		adminLevel = prefs.getString("admin", "Ismeretlen");
		String updateInfo = prefs.getString("hirdetesablaklatta", "hirdetesablaklatta");

		String swipeInfo = prefs.getString("SwipeInfo", "0");
		// Set before the adapter is attached below, because TabFragment pages and bindPanels start
		// activities and web loads through this context.
		appContext = getApplicationContext();

		final SharedPreferences.Editor editor = prefs.edit();
		sendTokenUpdate();
        // From API 21 the forum work is started as forumServiceJob and also scheduled as a
        // JobScheduler job on any network type. Older versions only start forumServiceBg, and a
        // failure there is swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName serviceName = new ComponentName(this,
                    forumServiceJob.class);

            startService(new Intent(this, forumServiceJob.class));
            int networkType;
            JobInfo.Builder builder;
            networkType = JobInfo.NETWORK_TYPE_ANY;

            builder = new JobInfo.Builder(jobIdCounter++, serviceName);

            builder.setRequiredNetworkType(networkType);
            PersistableBundle bundle = new PersistableBundle();

            String taskDuration = "10001000";

            // Long.valueOf makes the multiplication long arithmetic: 10001000 × 1000 =
            // 10,001,000,000, which would overflow an int. That value is stored under
            // WORK_DURATION_KEY in the job extras.
            bundle.putLong("com.lorleVia.WORK_DURATION_KEY",
                    Long.valueOf(taskDuration) * 1000);
            builder.setExtras(bundle);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler tm = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // When the scheduler service is unavailable, no job is scheduled and the service
                // started above still runs.
                if (tm != null) {
                    tm.schedule(builder.build());
                }
            }
        } else {
            try {
                startService(new Intent(this, forumServiceBg.class));
            } catch (Exception ex) {}
        }
		PackageManager pm = getPackageManager();
		Intent appStartIntent = pm.getLaunchIntentForPackage("com.discord");
		boolean isIntentSafe = appinstallDetect.isAppInstalled(getApplicationContext(), "com.discord");
		if (!isIntentSafe) {
			// Play Store intent for Discord, built but not started
			final String appName = "com.discord";
			Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The hint popup appears while SwipeInfo is "0", its default when the key is missing;
		// afterwards SwipeInfo is "1", so it is not shown again.
		if (swipeInfo.equals("0") || swipeInfo == "0") {
			popup popup = new popup();
			popup.show(Home.this, "Segédlet", "A kezdőlapon a panelt balra/jobbra húzva is megtekintheted a Youtube/Twitch videókat!" +
					"\n\n" +
					"Az üzenet nem jelenik meg többet.");

			editor.putString("SwipeInfo", "1");

			editor.apply();
			editor.commit();
		}
		try {
			ConnectivityManager connManager = (ConnectivityManager) activityContext.getSystemService(CONNECTIVITY_SERVICE);
			if (connManager != null) {
				NetworkInfo.State wifiInfo = connManager.getActiveNetworkInfo().getState();
			}
		} catch (Exception e) {
		}

		pagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager());

		// getActionBar returns the framework action bar; when it is null, the NullPointerException
		// is caught and no tab navigation mode is set.
		ActionBar actionBar2 = getActionBar();
		try {
			actionBar2.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		} catch (NullPointerException ex) {
		}

		// With five pages, a limit of 5 on each side keeps every page alive. Starting from page 3,
		// pages 0–4 all stay created, so swiping does not reload their web views.
		pager.setOffscreenPageLimit(5);

		pager.setAdapter(pagerAdapter);
		// Page 3, the panel grid, is the start page.
		pager.setCurrentItem(3);


		// Telling the parent not to intercept keeps horizontal drags with the pager. Returning
		// false leaves the touch to the pager's own handling.
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// setOnPageChangeListener fills a separate slot from addOnPageChangeListener below, so
		// both listeners receive events.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				pager.getParent().requestDisallowInterceptTouchEvent(true);
			}
		});

		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
				// enable / disable swipe-to-update depending on position of ViewPager
				Home.this.setSwipeEnabled((position == 0));
			}

			@Override
			public void onPageSelected(int position) {
				// The NullPointerException catch covers view lookups below that find nothing.
				try {
					if (swipeRefresh.isRefreshing()) {
						swipeRefresh.setRefreshing(false);
					}
					pager.setCurrentItem(position);

					pager.setMinimumHeight(pager.getMeasuredHeight());
					new header().setViewText(titleView, "Portal home", prefs);
					new header().setStatusBarColor(Color.parseColor("#6441a4"), Home.this.getWindow());
					// Pages 0 and 1 get the red theme, the "Youtube videók" title and the
					// highlighted vr tab. Page 2 is the same but clears the vr highlight. Page 3
					// is purple with "Portal home", and page 4 is purple with "Twitch videók".
					if (position == 0) {
						Home.this.setHeaderTheme("yt");
						new header().setStatusBarColor(Color.parseColor("#FFD71E24"), Home.this.getWindow());
						new header().setViewText(titleView, "Youtube videók", prefs);
						// An activity-level lookup returns the first view with id vr in the whole
						// hierarchy, which can belong to any of the retained pages.
						TextView chosen = (TextView) findViewById(R.id.vr);
						chosen.setBackgroundResource(R.color.ytHover);

						pager.setMinimumHeight(pager.getMeasuredHeight());
						youtubeTabActive = true;
					} else if (position == 1) {
						Home.this.setHeaderTheme("yt");
						new header().setStatusBarColor(Color.parseColor("#FFD71E24"), Home.this.getWindow());
						new header().setViewText(titleView, "Youtube videók", prefs);
						TextView chosen = (TextView) findViewById(R.id.vr);
						chosen.setBackgroundResource(R.color.ytHover);

						pager.setMinimumHeight(pager.getMeasuredHeight());
						youtubeTabActive = true;
					} else if (position == 2) {
						Home.this.setHeaderTheme("yt");
						new header().setStatusBarColor(Color.parseColor("#FFD71E24"), Home.this.getWindow());
						new header().setViewText(titleView, "Youtube videók", prefs);
						// Set color of the selected to normal
						TextView chosen = (TextView) findViewById(R.id.vr);
						chosen.setBackgroundResource(R.color.transparent);

						pager.setMinimumHeight(pager.getMeasuredHeight());
						youtubeTabActive = true;
					} else if (position == 3) {
						Home.this.setHeaderTheme("twitch");
						new header().setStatusBarColor(Color.parseColor("#6441a4"), Home.this.getWindow());
						new header().setViewText(titleView, "Portal home", prefs);

						pager.setMinimumHeight(pager.getMeasuredHeight());
						youtubeTabActive = false;
					} else if (position == 4) {

						Home.this.setHeaderTheme("twitch");
						new header().setStatusBarColor(Color.parseColor("#6441a4"), Home.this.getWindow());
						new header().setViewText(titleView, "Twitch videók", prefs);
						pager.setMinimumHeight(pager.getMeasuredHeight());
						youtubeTabActive = true;
					}
				} catch (NullPointerException ex) {}
			}
		});


		// let the pager support swipe-to-update action
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Rebuilds every page; each recreated TabFragment view stops the refresh spinner.
				pager.getAdapter().notifyDataSetChanged();
			}
		});
	}

	public void setHeaderTheme(String what) {
		// "twitch" selects the purple header; any other value, including "yt", selects the red
		// one. A null argument throws.
		if (what.equals("twitch")) {
			ImageView avatarDefLogo = (ImageView) findViewById(R.id.headerAvatarDefLogo);
			RelativeLayout headerLayer = (RelativeLayout) findViewById(R.id.headerLayer);
			avatarDefLogo.setBackgroundColor(Color.rgb(140, 97, 217));
			headerLayer.setBackgroundResource(R.color.holo_purpple);
		} else {
			ImageView avatarDefLogo = (ImageView) findViewById(R.id.headerAvatarDefLogo);
			RelativeLayout headerLayer = (RelativeLayout) findViewById(R.id.headerLayer);
			headerLayer.setBackgroundColor(Color.parseColor("#FFD71E24"));
			avatarDefLogo.setBackgroundColor(Color.rgb(255, 68, 68));
		}
	}

	@Override
	public void onBroadcastReceived() {
	}

	// Sends a GET request and ignores the response.
	private class httpRequest extends AsyncTask<String, Void, Void> {
		/**
		 * Each task instance creates its own client.
		 */
		public final HttpClient httpClient = new DefaultHttpClient();

		public httpRequest() {
			TextView outputView = (TextView) findViewById(R.id.output);
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public Void doInBackground(String... url) {
			// BasicResponseHandler throws HttpResponseException, a ClientProtocolException, for
			// status codes of 300 and above. Both exception types mark the task cancelled, so
			// onPostExecute is not called for it.
			try {
				String response;
				HttpGet httpget = new HttpGet(url[0]);
				final BasicResponseHandler handler = new BasicResponseHandler();
				response = httpClient.execute(httpget, handler);
			} catch (ClientProtocolException e) {
				final String exception = e.getMessage();
				cancel(true);
			} catch (final IOException e) {
				final String exception2 = e.getMessage();
				cancel(true);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {}
	}


	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the
	 * primary sections of the app.
	 */
	public class CollectionPagerAdapter extends FragmentPagerAdapter {
		public CollectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		// Refresh
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged detach and reattach every fragment, so
			// onCreateView runs again. FragmentPagerAdapter reuses existing fragment instances, so
			// getItem is not called again for those pages.
			return POSITION_NONE;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// Only positions 0–2 have titles; positions 3 and 4 return null.
			String title = null;
			switch (position) {
				case 0:
					title = getString(R.string.label1);
					return title;
				case 1:
					title = getString(R.string.label2);
					return title;
				case 2:
					title = getString(R.string.label3);
					return title;
			}
			return title;
		}
		@Override
		public Fragment getItem(int i) {
			// The page index travels in the "object" argument. getItem is called only when the
			// fragment manager holds no fragment for that position.
			Fragment fragment = new TabFragment();
			Bundle args = new Bundle();
			args.putInt("object", i);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the cases handled by TabFragment and onPageSelected (0–4).
			return 5;
		}


	}


	/**
	 * Static nested so the framework can recreate it without an outer activity. It depends on
	 * Home's static prefs, swipeRefresh, appContext and adminLevel being set by onCreate.
	 */
	public static class TabFragment extends Fragment  {
		public ProgressDialog progressDialog;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			Bundle args = getArguments();
			// Arguments come from getItem and are restored with the fragment when it is recreated.
			int x = args.getInt("object");

			// The dialog is themed from the static prefs and handed to the web page loaders below.
			progressDialog = new ProgressDialog(getActivity(), new header().getThemeStyle(prefs));

			// This default view is replaced in every case; an index outside 0–4 would return it
			// unchanged.
			View rootView = inflater.inflate(R.layout.home_content, container, false);
			if (swipeRefresh.isRefreshing()) {
				swipeRefresh.setRefreshing(false);
			}

			switch (x) {
				case 0:

					// Each video page builds its address from three parts and loads it into the
					// layout's webView1.
					final String youtubeUrl = AppUtils.concatThreeStrings("https://portal.example/", "android/", "yt/streamVideo2.htm");
					rootView = inflater.inflate(R.layout.ytvideos, container, false);
					final WebView web = (WebView) rootView.findViewById(R.id.webView1);
					youtubeVideos youtubeVideos = new youtubeVideos();
					youtubeVideos.loadPage(web, progressDialog, appContext, youtubeUrl, false);
					styleTabs(rootView, x);
					break;
				case 1:

					final String techUrl = AppUtils.concatThreeStrings("https://portal.example/", "android/", "yt/techVideo2.htm");
					rootView = inflater.inflate(R.layout.ytvideos, container, false);
					final WebView web1 = (WebView) rootView.findViewById(R.id.webView1);
					youtubeVideos youtubeVideos1 = new youtubeVideos();
					youtubeVideos1.loadPage(web1, progressDialog, appContext, techUrl, false);
					styleTabs(rootView, x);
					break;
				case 2:

					final String vrUrl = AppUtils.concatThreeStrings("https://portal.example/", "android/", "yt/vrVideo2.htm");
					rootView = inflater.inflate(R.layout.ytvideos, container, false);
					final WebView web2 = (WebView) rootView.findViewById(R.id.webView1);
					youtubeVideos youtubeVideos2 = new youtubeVideos();
					youtubeVideos2.loadPage(web2, progressDialog, appContext, vrUrl, false);
					styleTabs(rootView, x);
					break;
				case 3:

					rootView = inflater.inflate(R.layout.home_content, container, false);
					// bindPanels must run before the admin check below, because it assigns
					// adminPanel from this freshly inflated view.
					bindPanels(rootView);
					// Admin panel is shown only to moderators and developers
					if(adminLevel.equals("Moderátor") || adminLevel.equals("Fejlesztő")) {
						adminPanel.setVisibility(View.VISIBLE);
					}
					styleTabs(rootView, x);
					break;
				case 4:

					String twitchUrl = AppUtils.concatThreeStrings("https://portal.example/", "android/", "twitch/videos2.htm");
					rootView = inflater.inflate(R.layout.twitchvideos, container, false);
					WebView web3 = (WebView) rootView.findViewById(R.id.webView1);
					twitchVideos twitchVideos = new twitchVideos();
					twitchVideos.loadWebView(web3, progressDialog, appContext, twitchUrl, false);
					styleTabs(rootView, x);
					break;
			}
			return rootView;
		}

	}

	/** binds the home panels and their click handlers */
	public static void bindPanels(View rootView) {

		// Each panel opens an activity through appContext with FLAG_ACTIVITY_NEW_TASK, which
		// starting from a non-activity context requires. The youtube, twitch and schedule panels
		// all open schedule.
		adminPanel = (RelativeLayout) rootView.findViewById(R.id.adminPanel);
		youtubePanel = (RelativeLayout) rootView.findViewById(R.id.youtubePanel);
		twitchPanel = (RelativeLayout) rootView.findViewById(R.id.twitchPanel);
		chatboxPanel = (RelativeLayout) rootView.findViewById(R.id.chatboxPanel);
		twitchChatboxPanel = (RelativeLayout) rootView.findViewById(R.id.twitchChatboxPanel);
		forumPanel = (RelativeLayout) rootView.findViewById(R.id.forumPanel);
		pmPanel = (RelativeLayout) rootView.findViewById(R.id.pmPanel);
		schedulePanel = (RelativeLayout) rootView.findViewById(R.id.schedulePanel);
		contactPanel = (RelativeLayout) rootView.findViewById(R.id.contactPanel);
		userInfoPanel = (RelativeLayout) rootView.findViewById(R.id.userInfoPanel);
		happyHourPanel = (RelativeLayout) rootView.findViewById(R.id.happyHourPanel);
		verInfoPanel = (RelativeLayout) rootView.findViewById(R.id.verInfoPanel);
		moderatorsPanel = (RelativeLayout) rootView.findViewById(R.id.moderatorsPanel);
		socialPanel = (RelativeLayout) rootView.findViewById(R.id.socialPanel);
		logoutPanel = (RelativeLayout) rootView.findViewById(R.id.logoutPanel);
		optionsPanel = (RelativeLayout) rootView.findViewById(R.id.optionsPanel);
		userInfoPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, Felhasznalo.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);
			}
		});
		socialPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, socialNetworks.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);
			}
		});
		pmPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, PM.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);
			}
		});
		adminPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, com.lorleVia.Admin.Adminmenu.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);
			}
		});
		contactPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, Kapcsolat.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);
			}
		});
		verInfoPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, Verzioinfo.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);
			}
		});
		happyHourPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, happyhour.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);
			}
		});
		moderatorsPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, moderators.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);
			}
		});
		youtubePanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, schedule.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);
			}
		});
		twitchPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, schedule.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);
			}
		});
		logoutPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, logout.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);
			}
		});
		chatboxPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, Chatbox.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);

			}
		});
		twitchChatboxPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, twitchChatbox.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);

			}
		});
		forumPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, Forum.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);

			}
		});
		optionsPanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, options.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);

			}
		});
		schedulePanel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent act = new Intent(appContext, schedule.class);
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(act);
			}
		});

	}


	/** binds the clicks on the homepage's tabs*/
	public static void bindTabClicks(TextView tab1, TextView tab2, TextView tab3, final int tab1Index, final int tab2Index, final int tab3Index) {
		// The indices are captured as final values, and pager is read when the click happens, so
		// the listeners switch whatever pager is current at that time.
		tab1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pager.setCurrentItem(tab1Index);
			}
		});
		tab2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pager.setCurrentItem(tab2Index);
			}
		});
		tab3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pager.setCurrentItem(tab3Index);
			}
		});
	}


	/** styles the tabs and handles click events so that the right tab is shown*/
	public static void styleTabs(View rootView, int currentTab) {

		// The labels ignore the view ids. On pages 0–2, stream shows "TECH" and goes to page 1,
		// tech shows "VR" and goes to page 2, and vr shows "STREAM" and goes to page 0. The
		// highlight sits on vr for page 0, stream for page 1 and tech for page 2. On pages 3 and
		// 4, stream is "HOME" (page 3), tech is "TWITCH" (page 4) and vr is "YT" (page 2).
		switch (currentTab) {
			case 0: {
				TextView vr = (TextView) rootView.findViewById(R.id.vr);
				vr.setBackgroundResource(R.color.ytHover);

				TextView tech = (TextView) rootView.findViewById(R.id.tech);
				tech.setBackgroundResource(R.color.transparent);

				TextView stream = (TextView) rootView.findViewById(R.id.stream);
				stream.setBackgroundResource(R.color.transparent);
				stream.setText("TECH");
				tech.setText("VR");
				vr.setText("STREAM");
				bindTabClicks(stream, tech, vr, 1, 2, 0);
				break;

			}
			case 1: {
				TextView vr = (TextView) rootView.findViewById(R.id.vr);
				vr.setBackgroundResource(R.color.transparent);

				TextView tech = (TextView) rootView.findViewById(R.id.tech);
				tech.setBackgroundResource(R.color.transparent);

				TextView stream = (TextView) rootView.findViewById(R.id.stream);
				stream.setBackgroundResource(R.color.ytHover);
				stream.setText("TECH");
				tech.setText("VR");
				vr.setText("STREAM");
				bindTabClicks(stream, tech, vr, 1, 2, 0);
				break;
			}
			case 2: {

				TextView vr = (TextView) rootView.findViewById(R.id.vr);
				// Set color of the selected to normal
				vr.setBackgroundResource(R.color.transparent);

				TextView tech = (TextView) rootView.findViewById(R.id.tech);
				tech.setBackgroundResource(R.color.ytHover);

				TextView stream = (TextView) rootView.findViewById(R.id.stream);
				stream.setBackgroundResource(R.color.transparent);
				stream.setText("TECH");
				tech.setText("VR");
				vr.setText("STREAM");
				bindTabClicks(stream, tech, vr, 1, 2, 0);
				break;
			}
			case 3: {
				TextView vr = (TextView) rootView.findViewById(R.id.vr);
				vr.setBackgroundResource(R.color.holo_purpple);

				TextView tech = (TextView) rootView.findViewById(R.id.tech);
				tech.setBackgroundResource(R.color.holo_purpple);

				TextView stream = (TextView) rootView.findViewById(R.id.stream);
				stream.setBackgroundResource(R.color.twitchHover);
				tech.setText("TWITCH");
				stream.setText("HOME");


				vr.setText("YT");
				bindTabClicks(stream, tech, vr, 3, 4, 2);
				break;
			}
			case 4:
				TextView vr = (TextView) rootView.findViewById(R.id.vr);
				// Set color of the selected to normal
				vr.setBackgroundResource(R.color.transparent);

				TextView tech = (TextView) rootView.findViewById(R.id.tech);
				tech.setBackgroundResource(R.color.twitchHover);

				TextView stream = (TextView) rootView.findViewById(R.id.stream);
				stream.setBackgroundResource(R.color.transparent);
				tech.setText("TWITCH");
				stream.setText("HOME");


				vr.setText("YT");
				bindTabClicks(stream, tech, vr, 3, 4, 2);
				break;
		}


	}


	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// show the given tab
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
}

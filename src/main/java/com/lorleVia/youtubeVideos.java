/*
 * Shows three tabbed pages of videos in a ViewPager, each one a fragment holding a WebView that
 * loads a remote HTML page chosen by its position. onCreate fills static fields (prefs,
 * fragmentContext, hasInternet, progressDialogAllowed) that the fragments and loadPage read later,
 * so the activity must be created before any fragment builds its view. loadPage sets up the
 * WebView and a client that shows a single loading dialog, sends http links to an outside viewer,
 * and turns short taps on thumbnail images into intents that open the video in the YouTube app or
 * its store page.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.net.URLEncoder;

@SuppressLint("NewApi")
public class youtubeVideos extends AppCompatActivity implements ActionBar.TabListener{

	/**
	 * Static so that the static TabFragment and the WebView callbacks can reach them without an
	 * activity reference; each onCreate overwrites them.
	 */
	public static Context appContext;
	public static Context fragmentContext;
	public static SharedPreferences prefs;
	public static SwipeRefreshLayout swipeRefresh; 
	public final void setSwipeEnabled(boolean enabled) {
	    if(swipeRefresh != null) {       
	        swipeRefresh.setEnabled(enabled);
	    }
	}
	/**
	 * One timestamp shared by every WebView's touch listener, written on ACTION_DOWN and read on
	 * ACTION_UP.
	 */
	public static long touchDownTime;
	/**
	 * A press released within this many milliseconds counts as a click, e.g. down at 1000 and up
	 * at 1150 gives 150 < 200.
	 */
	public static int clickThresholdMs = 200;
	
    public CollectionPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public Context activityContext;
    /**
     * Static and shared by all pages, so at most one loading dialog is shown per onCreate, which
     * resets it to true.
     */
    public static boolean progressDialogAllowed = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		// Replaces the uncaught exception handler for every thread in the process, not only this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setTheme(R.style.ytStyle);
		setContentView(R.layout.yt);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		// setStatusBarColor exists only from API 21, so older devices keep the default bar colour.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		  Window window = getWindow();
		  // Colour the status bar (Lollipop or higher)
		  window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		  window.setStatusBarColor(Color.RED);
		}
		appContext = getApplicationContext();
		progressDialogAllowed = true;
		activityContext = this;
		
		getSupportActionBar().hide();
   
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		String username=prefs.getString("username","ismeretlen");
		
		RelativeLayout liveStatusCircle = (RelativeLayout)findViewById(R.id.liveStatusCircle);
		TextView usernameText = (TextView)findViewById(R.id.textView66);
		TextView mainTitle = (TextView)findViewById(R.id.cim);
		ImageView avatarImg = (ImageView)findViewById(R.id.avatarLogoImg);
		ImageView adblockImg = (ImageView)findViewById(R.id.adblock);
		TextView adblockTextView = (TextView)findViewById(R.id.adblock2);
		swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
		ScrollView topLayout = (ScrollView)findViewById(R.id.topLayout);
		new header().reportUserToCrashlytics(this,prefs);
		
		// The header helpers are nested so each call's result is passed into the next. The chain
		// ends with setRefreshBehavior on the swipe container.
		AppUtils.showHeaderImageAndText(
			AppUtils.showHeaderImage(
				AppUtils.updateHeaderText(
					AppUtils.showHeaderText(
						AppUtils.showHeaderOnLayoutWithPrefs(this, 
							AppUtils.showHeaderOnImage(this, 
								AppUtils.showHeaderOnLayout(this,new header(),liveStatusCircle), 
							avatarImg), 
						liveStatusCircle, prefs), 
					usernameText, username, prefs), 
				mainTitle, "Youtube videók", prefs),
			avatarImg,prefs),
				
			adblockImg, adblockTextView,prefs
		)
		.setRefreshBehavior(swipeRefresh,false,null, getIntent(),getApplicationContext());
		
		new header().applyScrollTheme(prefs, null, topLayout, null, 0);
		new header().applyThemeToChildren(prefs, topLayout);
		
		fragmentContext = getApplicationContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		hasInternet = true;
		// Counts as offline when there is no active network or it is not CONNECTED; a null manager
		// leaves hasInternet true. The value is read only once here and does not change while the
		// activity stays open.
		if (connectivityManager != null && (connectivityManager.getActiveNetworkInfo() == null || connectivityManager.getActiveNetworkInfo().getState() != NetworkInfo.State.CONNECTED)) {
			hasInternet = false;
		}
		
        pagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager());

        // getActionBar returns the framework bar, not the support bar hidden above; when it is
        // null the NullPointerException is swallowed and no tab mode is set.
        final ActionBar actionBar = getActionBar();
        try{
        	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }catch(NullPointerException e)
        {
        	
        }
        viewPager = (ViewPager)findViewById(R.id.pager);
        // A limit of count minus one (2) keeps all three fragments alive, so all three pages are
        // created and start loading at once.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount()-1);
       
        viewPager.setAdapter(pagerAdapter);
        
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// The argument is a scroll state, not a page index: 0 is SCROLL_STATE_IDLE, so
			// pull-to-refresh is enabled only while the pager is neither dragged nor settling.
			@Override
			public void onPageScrollStateChanged(int position) {
				// pull-to-refresh only on the first page
				setSwipeEnabled(position == 0);
			}
        	@Override
            public void onPageSelected(int position){
                try{
                    viewPager.setCurrentItem(position);
                }catch (NullPointerException e) {
                }
            }
        });
       
	}
	
	/**
	 * Builds one TabFragment per position and passes the position to it in the "object" argument.
	 */
	public class CollectionPagerAdapter extends FragmentPagerAdapter{

		public CollectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0 : return getString(R.string.label1);
                case 1 : return getString(R.string.label2);
                case 2 : return getString(R.string.label3);
                // Returns no title for positions outside 0..2.
                default : return null;
            }
        }

		@Override
		public Fragment getItem(int i) {
			Fragment f = new TabFragment();
			Bundle args = new Bundle();
			args.putInt("object",i);
			f.setArguments(args);
			return f;
		}

		@Override
		public int getCount() {
			return 3;
		}
		
		
		
	}
	
	/**
	 * Static, so it can read only the activity's static fields; prefs must already be set for the
	 * dialog theme.
	 */
	public static class TabFragment extends Fragment {
		
		public WebView webView;
		public ProgressDialog progressDialog;
			
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
				
				int currentPage = getArguments().getInt("object");
				progressDialog = new ProgressDialog (getActivity(), new header().getThemeStyle(prefs));
				// Starts with the page-0 address, so the URL is still set if the switch below
				// throws before assigning it.
				String urlAddress = AppUtils.concatThreeStrings("https://mediahub.example/", "android/", "yt/vrVideo2.htm");
				
		        View rootView = inflater.inflate(R.layout.ytvideos,container, false);
		        
		        
		        webView = (WebView)rootView.findViewById(R.id.webView1);		        
		        
		        try{
					        // Highlights the label of the current page and makes the other two
					        // transparent, then picks that page's address.
					        switch(currentPage)
					        {
					        	case 0:
					        		((TextView) rootView.findViewById(R.id.vr)).setBackgroundResource(R.color.ytHover);
					        		((TextView) rootView.findViewById(R.id.tech)).setBackgroundResource(R.color.transparent);
					        		((TextView) rootView.findViewById(R.id.stream)).setBackgroundResource(R.color.transparent);
					        		urlAddress = "https://mediahub.example/" + "android/" + "yt/vrVideo2.htm";
					        		break;
					        		
					        	case 1:
					        		((TextView) rootView.findViewById(R.id.vr)).setBackgroundResource(R.color.transparent);
					        		((TextView) rootView.findViewById(R.id.tech)).setBackgroundResource(R.color.ytHover);
					        		((TextView) rootView.findViewById(R.id.stream)).setBackgroundResource(R.color.transparent);
					        		urlAddress = "https://mediahub.example/" + "android/" + "yt/techVideo2.htm";
					        		break;
					        		
					        	case 2:
					        		((TextView) rootView.findViewById(R.id.vr)).setBackgroundResource(R.color.transparent);
					        		((TextView) rootView.findViewById(R.id.tech)).setBackgroundResource(R.color.transparent);
					        		((TextView) rootView.findViewById(R.id.stream)).setBackgroundResource(R.color.ytHover);
					        		urlAddress = "https://mediahub.example/" + "android/" + "yt/streamVideo2.htm";
					        		break;
					        		
					        }
				   
		        }catch (Exception e)
		        {
		        	// the tab highlight could not be set; the page is loaded anyway
		        }
		        
		        youtubeVideos yt = new youtubeVideos();
		        // fragmentContext holds the application context, which is why the intents started
		        // from loadPage add FLAG_ACTIVITY_NEW_TASK.
		        yt.loadPage(webView,progressDialog,fragmentContext,urlAddress,true);
		        
			    return rootView;
			}
		
		
			
		}
	public static boolean hasInternet = true; 
	/**
	 * With showLoadingBar true, pd is shown when a page starts and dismissed when it finishes. A
	 * null wv does nothing.
	 */
	public void loadPage(final WebView wv, final ProgressDialog pd, final Context fragmentContext, final String urlAddress, final boolean showLoadingBar)
	{
		if(wv != null)
		{
			
			wv.getSettings().setBuiltInZoomControls(false);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setLoadWithOverviewMode(true);
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setBuiltInZoomControls(false);

			wv.setHorizontalScrollBarEnabled(false);
			// Clears the cache, disk files included, on every call, so each page is fetched again
			// from the network.
			wv.clearCache(true);
			
			wv.setWebViewClient(new WebViewClient() {
				
				@Override
			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Every load error shows a generic page. ERROR_TIMEOUT replaces that page with
					// a timeout message.
					view.loadData("<html>Hiba a betöltés során!</html>", "text/html", null );
					if(errorCode == ERROR_TIMEOUT)
					{
						
						view.stopLoading();
						view.loadData("A kapcsolat nem hozhato letre, idotullepes!", "text/html", "utf-8");
						
					}
					return;
				}
				
				@Override
				public void onPageFinished(WebView view, String url)
				{
					// Closes the dialog only when it is still showing; cancel runs before dismiss
					// so any cancel listener fires.
					if(showLoadingBar)
					{
						if(pd != null && pd.isShowing())
						{
							pd.cancel();
							pd.dismiss();
						}
					}
					
					// Set again on every finished page, replacing the previous listener on this
					// WebView.
					wv.setOnTouchListener(new View.OnTouchListener() {

					    @Override
					    public boolean onTouch(View v, MotionEvent event) {
					        switch (event.getAction()) {
					        case MotionEvent.ACTION_DOWN:
					            // capture the touch-down time
					        	touchDownTime = System.currentTimeMillis();
					            break;
					        case MotionEvent.ACTION_UP:
					            // a short touch counts as a click
					            if (System.currentTimeMillis()- touchDownTime < clickThresholdMs) {
					            	// For an image hit, getExtra holds the image URL; the check
					            	// below uses it to find thumbnail images.
					            	WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
					            	
								    kodol kod = new kodol();
					            	try {
					            		
										// The tapped URL is URL-encoded, passed through kod's
										// encrypt, turned into hex and decrypted back before the
										// host check. Any exception on this path is reported
										// through AppUtils.reportError.
										String highlightedEncString = kodol.bytesToHex(kod.encrypt(URLEncoder.encode(hitTestResult.getExtra())));
										
										String decoded = new String(kod.decrypt(highlightedEncString));
							
										if(decoded.contains("i.ytimg.com") || decoded.indexOf("i.ytimg.com") != -1)
										{
											// the video link follows the "urlSplit" marker
											String[] splittedUrlString=String.valueOf(hitTestResult.getExtra()).split("urlSplit");
											Intent i;
											
												try{
										             // try opening it in the YouTube app
								
													i = new Intent(Intent.ACTION_VIEW);
										            i.setPackage("com.google.android.youtube");
										            i.setData(Uri.parse(splittedUrlString[1]));
										             
										             // When the YouTube app is not installed, the intent
										             // is replaced with one that opens its store page.
										             if (!appinstallDetect.isAppInstalled(fragmentContext, "com.google.android.youtube"))
										             {
										            	 i = new Intent(Intent.ACTION_VIEW, 
										                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube" ));
										             }
										             
										             
										             i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										             fragmentContext.startActivity(i);
										             
											    }catch(Exception e)
											    {
											    	// fall back to any viewer
											    	i = new Intent(android.content.Intent.ACTION_VIEW);
													i.setData(Uri.parse(splittedUrlString[1]));
													
													// the context may not be an Activity, so a new task is needed
													i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													fragmentContext.startActivity(i);
												}
										         
									
										}
										
										
									} catch (Exception e) {
										
										AppUtils.reportError(e, e);
									
									}
					               
					            }
					            break;
					        }

					        // Returning false lets the WebView handle the touch as well, so
					        // scrolling and links still work.
					        return false;
					    }
					});
				
				}
				 
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// hasInternet is the value found in onCreate. When offline, every
						// navigation is replaced by a message and consumed.
						if(hasInternet)
						{
							// Links starting with "http", which includes https, open in an outside
							// viewer, and true stops the WebView from loading them. Other schemes
							// return false and load inside the WebView.
							if (url != null && url.startsWith("http")) {
								Intent i = new Intent(android.content.Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								
								// the context may not be an Activity, so a new task is needed
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								fragmentContext.startActivity(i);
								
				               return true;
				            }
							
				            
							return false;
						}
						else
						{
							view.loadData("Nincs internetkapcsolat!", "text/html", "utf-8");
							return true;
						}
					}
					
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon)
					{
						
						if(showLoadingBar)
						{
							// Shows the dialog only if none is showing and no page has shown one
							// since onCreate. Clearing the flag here keeps the other offscreen
							// pages from showing it again.
							if(pd != null && !pd.isShowing() && progressDialogAllowed)
							{									
								pd.setMessage("Betöltés...");
								pd.setIndeterminate(false);
								pd.setCancelable(true);
								pd.setCanceledOnTouchOutside(false);
								pd.show();
								progressDialogAllowed = false;
							}
						}
					}
				});
			
			wv.loadUrl(urlAddress);	
		}

	}

	/**
	 * Keeps the pager in step with action-bar tab clicks; unselect and reselect need no action.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		viewPager.setCurrentItem(tab.getPosition());
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
}

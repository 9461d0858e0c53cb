/*
 * Hosts the forum site in a WebView under the app's themed header. onCreate sets up crash
 * handling, the header, cookies and web settings through header, a JavaScript bridge and a fixed
 * user agent, and takes one connectivity snapshot. It then installs a chrome client and a web view
 * client before loading either a notification URL on the forum host or the forum home page. The
 * clients share progressDialog: page starts show it, and a page finish or a timer 5 seconds after
 * full progress closes it. The back key pops fragments first, then steps back in web history, and
 * leaves only on a second press within a second.
 */
package com.lorleVia;

import app.util.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lorleVia.helper.popup;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class Forum extends Activity
{
  public ProgressDialog progressDialog;
  public boolean backPressedOnce = false;
  public WebView webView;
  public Context context;
  /**
   * Defaults to true and is only cleared in onCreate. A missing ConnectivityManager or a failed
   * check therefore counts as connected, and later network changes are not seen.
   */
  public boolean connected = true;

  public static WebView getWebView(Forum forum)
  {
    return forum.webView;
  }

  public static ProgressDialog getProgressDialog(Forum forum)
  {
    return forum.progressDialog;
  }

  public static boolean isConnected(Forum forum)
  {
    return forum.connected;
  }

  @Override
  public void onBackPressed()
  {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = sharedPref.edit();

    // With nothing stored, the default is not "1", so the tip shows on the first back press only;
    // commit writes the flag synchronously.
    String doubleForumClick = sharedPref.getString("doubleForumClick", "doubleForumClick");

    if(!doubleForumClick.equals("1")) {
      new popup().show(this, "Tipp", "A fórumból való kilépéshez 2x nyomd meg. Egyszeri nyomásra az előző fórum oldalra ugrik.\n\nAz üzenet nem jelenik meg többet.");
      editor.putString("doubleForumClick", "1");
      editor.commit();
    }

    if (getFragmentManager().getBackStackEntryCount() > 0)
    {
      getFragmentManager().popBackStack();
    }
    else
    {
      // Trace: a press at 0 ms sets the flag and goes back one page. A press at 600 ms then
      // finishes the activity, while a press at 1200 ms finds the flag cleared and goes back
      // again.
      if (backPressedOnce)
      {
        super.onBackPressed();
        return;
      }

      // a second press within one second leaves the forum
      backPressedOnce = true;
      this.webView.goBack();
      this.webView.scrollTo(0, 0);
      new Handler().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          Forum.this.backPressedOnce = false;
        }
      }, 1000L);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Fabric.with(this, new Crashlytics());
    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
    setContentView(R.layout.forum2);
    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

    String username = sharedPref.getString("username", "ismeretlen");
    this.webView = ((WebView)findViewById(R.id.web_view));
    final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    RelativeLayout liveStatusCircle = this.findViewById(R.id.liveStatusCircle);
    TextView textView66 = (TextView) findViewById(R.id.textView66);
    TextView cim = (TextView) findViewById(R.id.cim);
    ImageView avatarLogoImg = (ImageView) findViewById(R.id.avatarLogoImg);

    ImageView adblock = (ImageView) findViewById(R.id.adblock);
    TextView adblock2 = (TextView) findViewById(R.id.adblock2);

    RelativeLayout topLayout = findViewById(R.id.topLayout);
    ScrollView scrollview = findViewById(R.id.scrollview);

    new header().reportUserToCrashlytics(this, sharedPref);

    // The header chain is evaluated innermost first, each call fed the previous result; setCookies
    // on the last result uses the application context.
    AppUtils.showHeaderImageAndText(AppUtils.showHeaderImage(AppUtils.updateHeaderText(AppUtils.showHeaderText(AppUtils.showHeaderOnLayoutWithPrefs(this, AppUtils.showHeaderOnImage(this, AppUtils.showHeaderOnLayout(this, new header(), liveStatusCircle) , avatarLogoImg) , liveStatusCircle, sharedPref), textView66, username, sharedPref), cim, "Fórum", sharedPref), avatarLogoImg, sharedPref), adblock, adblock2, sharedPref).setCookies(getApplicationContext(), this.webView, sharedPref);
    new header().configureWebView(this.webView, sharedPref);
    new header().setRefreshBehavior(swipeLayout, true, this.webView, getIntent(), getApplicationContext());

    // Page script can call processHTML through the window.HTMLOUT object.
    this.webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
    // Every request from this view sends this mobile Safari user agent instead of the WebView
    // default.
    this.webView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1");

    new header().applyScrollTheme(sharedPref, topLayout, scrollview, null, R.color.dark_bg_transparent_light);

    this.context = this;
    ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

    if (cm != null)
    {
      try
      {
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, which counts as offline.
        if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED)
        {
          this.connected = false;
        }
      }
      catch (Exception e)
      {
      }

      // This chrome client is only installed when a ConnectivityManager exists.
      this.webView.setWebChromeClient(new WebChromeClient()
      {
        @Override
        public void onProgressChanged(final WebView view, int progress)
        {
          if (progress == 100)
          {
            // Closing waits 5000 ms after progress reaches 100; the isShowing check skips the work
            // when onPageFinished has already closed the dialog.
            new Handler().postDelayed(new Runnable()
            {
              @Override
              public void run()
              {
                try
                {
                  if ((Forum.getProgressDialog(Forum.this) != null) && (Forum.getProgressDialog(Forum.this).isShowing()))
                  {
                    Forum.getProgressDialog(Forum.this).cancel();
                    Forum.getProgressDialog(Forum.this).dismiss();
                    Forum.this.webView.setVisibility(View.VISIBLE);
                    view.scrollTo(0, 0);
                  }
                }
                catch (Exception e)
                {
                }
              }
            }, 5000L);
          }
          super.onProgressChanged(view, progress);
        }
      });
    }

    // Created after the clients are built but before the first loadUrl, so the page callbacks find
    // it non-null.
    progressDialog = new ProgressDialog(this, new header().getThemeStyle(sharedPref));

    this.webView.setWebViewClient(new WebViewClient()
    {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        swipeLayout.setRefreshing(false);
        // context was set to this activity above, so the cast holds.
        Forum.getWebView((Forum) context).scrollTo(0, 0);
        view.scrollTo(0, 0);
        // A second, delayed scroll 300 ms later keeps the top position after the layout changes.
        Forum.scrollWebView(Forum.this, 0);

        try
        {
          if (Forum.getProgressDialog(Forum.this) != null)
          {
            // Showing the dialog only when it is hidden keeps redirects and repeated starts from
            // stacking dialogs.
            if (!Forum.getProgressDialog(Forum.this).isShowing())
            {
              Forum.getProgressDialog(Forum.this).setMessage("Betöltés...");
              Forum.getProgressDialog(Forum.this).setIndeterminate(false);
              // Not cancelable, so the user cannot dismiss it; it closes in onPageFinished or on
              // the 5 second timer.
              Forum.getProgressDialog(Forum.this).setCancelable(false);
              Forum.getProgressDialog(Forum.this).show();
            }
          }
        } catch (Exception e)
        {
        }
      }

      @Override
      public void onPageFinished(WebView view, String url)
      {
          // The script appends the stylesheet first. If no element matches the selector, [0]
          // yields undefined and the click throws inside the page, after the stylesheet is already
          // added.
          if(new header().getDarkThemeSetting(sharedPref).equals("1")) {
          // injects the dark stylesheet and opens the login dialog
          view.loadUrl("javascript:(function() {var linkElement=document.createElement(\"link\");linkElement.rel=\"stylesheet\",linkElement.type=\"text/css\",linkElement.href=\""+ "https://companion.example/android/forum/style_dev.css" +"\",document.head.appendChild(linkElement),document.querySelectorAll(\".d-header button.login-button\")[0].click();})()");
        }

        swipeLayout.setRefreshing(false);
        Forum.getWebView((Forum) context).scrollTo(0, 0);
        view.scrollTo(0, 0);
        // The isFinishing check keeps the dialog untouched while the activity closes.
        if ((!Forum.this.isFinishing()) && (Forum.getProgressDialog(Forum.this) != null) && (Forum.getProgressDialog(Forum.this).isShowing())) {
          try {
            Forum.getProgressDialog(Forum.this).cancel();
            Forum.this.webView.setVisibility(View.VISIBLE);
          }
          catch (Exception e)
          {
          }
        }
        view.loadUrl("javascript:scroll(0, 0);");
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
      {
        // Any load error replaces the page with a short error document.
        view.loadData("<html>" + "Hiba a betöltés során!" + "</html>", "text/html", null);

        // The timeout text replaces the generic error page loaded just above.
        if(errorCode == ERROR_TIMEOUT) {
          view.stopLoading();
          // Loaded with utf-8, unlike the generic page above, which passes a null encoding.
          String timeoutHtml = "A kapcsolat nem hozhato letre, idotullepes!";
          view.loadData(timeoutHtml, "text/html", "utf-8");
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
      {
        Forum.getWebView((Forum) context).scrollTo(0, 0);
        view.scrollTo(0, 0);
        view.scrollTo(0, 0);
        Forum.scrollWebView(Forum.this, 0);

        // Returning true stops the WebView from loading the clicked URL and shows the offline
        // text; false lets it load as usual. This overload is only called on API 24 and later.
        if(!Forum.isConnected(Forum.this)) {
          view.loadData("Nincs internetkapcsolat!", "text/html", "utf-8");
          return true;
        }

        Forum.getWebView((Forum) context).scrollTo(0, 0);
        return false;
      }

    });

    // Each newly drawn picture scrolls the view back to the top.
    this.webView.setPictureListener(new WebView.PictureListener()
    {
      @Override
      public void onNewPicture(WebView view, Picture picture)
      {
        Forum.getWebView((Forum) context).scrollTo(0, 0);
      }
    });

    String dNotificationData = getIntent().getStringExtra("dNotificationData");
    // Only a non-empty extra whose scheme and host match the forum is loaded; anything else opens
    // the forum home page.
    if( (dNotificationData != null) && (!dNotificationData.equals("")) && (dNotificationData != "") && isForumUrl(dNotificationData)) {
      this.webView.loadUrl(dNotificationData);
    } else {
      this.webView.loadUrl("https://forum.portal.example");
    }

  }

  private static boolean isForumUrl(String url)
  {
    Uri forum = Uri.parse("https://forum.portal.example");
    Uri target = Uri.parse(url);
    return forum.getScheme().equalsIgnoreCase(target.getScheme())
        && forum.getHost().equalsIgnoreCase(target.getHost());
  }

  // scrolls the web view to the given offset after a short delay
  public static void scrollWebView(final Forum forum, final int scrollY)
  {
    // Posted on the WebView's own queue, so it runs on the UI thread after 300 ms and reads the
    // view at that time.
    forum.webView.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        Forum.getWebView(forum).scrollTo(0, scrollY);
      }
    }, 300L);
  }

  class MyJavaScriptInterface
  {
    public MyJavaScriptInterface()
    {
    }

    /**
     * The annotation lets page script call this method; such calls arrive on a WebView background
     * thread, not the UI thread.
     */
    @JavascriptInterface
    public void processHTML(String html)
    {
      try {

          // Keeps only the text before the first "}},{" and closes it with "}}]}". For example,
          // {"a":[{"b":{"c":1}},{"b":2}]} splits to {"a":[{"b":{"c":1, which becomes
          // {"a":[{"b":{"c":1}}]}.
          String[] parts = html.split("\\}\\}\\,\\{");
          String ertek = parts[0];
          String regex = "\\<.*?>";

          // Html.fromHtml resolves markup and entities, and the regex then strips any remaining
          // tag-like text.
          String jsonText = Html.fromHtml(ertek + "}}]}").toString().replaceAll(regex, "");

          // Takes the text after the first "username=", up to any second one. Without one,
          // indexing [1] throws, and the catch below reports it.
          String username = html.split("username=")[1];

          // Invalid JSON throws JSONException, which the catch also reports.
          JSONObject json = new JSONObject(jsonText);
      } catch (Exception e) {
        AppUtils.reportError(e, e);
      }
    }
  }

}

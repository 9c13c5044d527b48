/*
 * Hosts a mobile website in a WebView and places banner and interstitial ads from two networks
 * around it. onCreate checks the launch extras, builds the toolbar and ads, schedules background
 * tasks, and configures the main WebView. It then calls resetPopup, which wires the main WebView
 * and a second WebView inside a PopupWindow used for pages that open new windows. The AdMob banner
 * is tried first; if it fails to load, the banner slot switches to a StartApp banner, and
 * interstitials are offered when back leaves the activity. File uploads requested by a page go out
 * through openFileChooser and come back through onActivityResult via the shared mUploadMessage
 * field.
 */
package com.quavatec.bimgoo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.model.AdPreferences;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code that pairs the chooser started in openFileChooser with its result in
     * onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private InterstitialAd interstitialAdmob;
    private AdRequest adRequest;
    private AdView adViewAdmob;
    private LinearLayout adLayout;
    private Banner adViewStartapp;
    private PopupWindow popupWindow;
    protected WebView webViewPopup;
    protected ProgressBar progressBarPopup;

    protected WebView webview;
    protected ProgressBar progressBar;
    /**
     * Pending upload callback: set by openFileChooser and cleared once onActivityResult has
     * delivered a value.
     */
    private ValueCallback<Uri> mUploadMessage;
    SharedPreferences sharedPref;
    /**
     * Read from the launch extra of the same key; stays false when that read throws.
     */
    boolean isTR = false;
    private Handler mHandler = new Handler();
    private StartAppAd startAppAd = null;
    private AdPreferences adPreferences;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the chooser's request is handled here; results for any other request code are
        // ignored.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;

            // A cancelled chooser or a missing intent still delivers null, so the page's pending
            // callback is completed rather than left waiting.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so a later result without a new request is dropped by the null check above.
            mUploadMessage = null;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // the activity refuses to start without extras carrying the "what" key
        if (extras == null) {
            throw new ArithmeticException("/ by zero");
        }
        if (!extras.containsKey("what")) {
            throw new ArithmeticException("/ by zero");
        }
        setContentView(R.layout.ldjukojyrn);
        Toolbar myToolbar = findViewById(R.id.DxWaHSBQJbL);
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // The try keeps a failed read from aborting startup, leaving isTR false.
            isTR = getIntent().getExtras().getBoolean("isTR");
        } catch (Exception e) {
        }
        adLayout = findViewById(R.id.KCSQFUfRXq);
        // Both init methods must run first, because showAdMob and checkAdMob use adViewAdmob,
        // interstitialAdmob and adRequest.
        initAdMob();
        initStartApp();

        showAdMob();
        // Can hide the banner just added by showAdMob, if the disable preference is on and an ad
        // was opened within the last eight hours.
        checkAdMob();

        try {
            // After 10000 ms a BackgroundGetTask is started with the app's store page address; any
            // exception from starting it is swallowed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        new BackgroundGetTask().execute("https://play.google.com/store/apps/details?id=com.quavatec.bimgoo");
                    } catch (Exception e) {
                    }
                }
            }, 10000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new UpdateCheckTask(this, 2).execute();
        // Applied here and again in onResume, so a changed preference takes effect when the user
        // returns.
        toggleFullScreen(sharedPref.getBoolean("fullscreen", false));
        webview = findViewById(R.id.GRddMMSLRujvTbw);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAllowFileAccess(true);
        // Together with automatic window opening, new-window requests from pages reach
        // onCreateWindow below instead of loading in place.
        webview.getSettings().setSupportMultipleWindows(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Fixed desktop Safari user agent; the popup WebView is given the same string in
        // resetPopup.
        webview.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_5) AppleWebKit/601.6.17 (KHTML, like Gecko) Version/9.1.1 Safari/601.6.17");
        progressBar = findViewById(R.id.oOsBuokkIrBccoK);
        // Must run after webview is assigned, because resetPopup installs the main view's clients
        // and passes webview to the popup client.
        resetPopup();
        // On recreation the history saved by onSaveInstanceState is restored instead of reloading
        // the start page.
        if (savedInstanceState != null) {
            webview.restoreState(savedInstanceState);
        } else {
            webview.loadUrl("https://m.badoo.com/app/");
        }
    }

    private void resetPopup() {
        Log.e("reset", "popup reset");
        // Each call replaces popupWindow, progressBarPopup and webViewPopup with new objects
        // inflated from the popup layout.
        popupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.gmuccagx, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes input, including typing into its WebView.
        popupWindow.setFocusable(true);
        View contentView = popupWindow.getContentView();
        progressBarPopup = contentView.findViewById(R.id.EfMMrPKwWJYjg);
        webViewPopup = contentView.findViewById(R.id.MBTkGaGRPDdbFww);
        webViewPopup.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar reappears when a load reports below 100 while hidden, and hides at 100;
                // progress 10, 60, 100 shows it, updates it, then hides it.
                if (progress < 100 && progressBarPopup.getVisibility() == ProgressBar.GONE) {
                    progressBarPopup.setVisibility(ProgressBar.VISIBLE);
                }
                progressBarPopup.setProgress(progress);
                if (progress == 100) {
                    progressBarPopup.setVisibility(ProgressBar.GONE);
                }
            }
        });
        // The popup's client is given both the main webview and the popup window it lives in.
        webViewPopup.setWebViewClient(new WebViewClientPopup(webview, popupWindow));
        WebSettings s = webViewPopup.getSettings();
        s.setJavaScriptEnabled(true);
        // The popup does not route its own new-window requests into further windows.
        s.setSupportMultipleWindows(false);
        s.setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_5) AppleWebKit/601.6.17 (KHTML, like Gecko) Version/9.1.1 Safari/601.6.17");
        // Rebuilt on every reset so the main client refers to the current popupWindow, not a
        // dismissed earlier one.
        webview.setWebViewClient(new MyWebViewClient(popupWindow));
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A showing popup is dismissed, and a new PopupWindow and popup WebView are built
                // for every window request. The fields then point at them, and the main webview's
                // client is rebuilt around the new popup.
                popupWindow.dismiss();
                resetPopup();
                // A PopupWindow built by resetPopup is not yet showing, so it is shown centred
                // over the main view.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                }
                // The transport hands the new popup WebView to the engine; sendToTarget completes
                // the request, and returning true reports that a window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(webViewPopup);
                resultMsg.sendToTarget();
                return true;
            }

            // Not an override of any public method; it stores the callback and opens a system
            // chooser limited to images, whatever accept type the page asked for.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                // The result comes back to onActivityResult under FILECHOOSER_RESULTCODE.
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            // Android 3.0 to 4.0 find this form, and 4.1 to 4.4 the next one.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            // Android 5.0 and later call this override, and take the file as an array.
            @Override
            public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Wraps the array callback so one single-Uri path serves both APIs: a picked Uri
                // becomes a one-element array, and no pick becomes null.
                openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                    }
                });
                // Returning true claims the request, so the callback must be invoked later, which
                // onActivityResult does.
                return true;
            }
        });
    }


    private void initAdMob() {
        adViewAdmob = new AdView(this);
        // The software layer type exists only from Honeycomb (API 11) onward, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adViewAdmob.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        adViewAdmob.setAdSize(AdSize.SMART_BANNER);
        // Ad unit ids come from preferences, with string resources as defaults.
        adViewAdmob.setAdUnitId(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_admob_id", getString(R.string.str_admob_id)));
        adViewAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the StartApp banner takes the AdMob banner's place in adLayout.
                showStartApp();
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
                // Timestamp read by checkAdMob to keep the banner hidden for eight hours after an
                // ad is opened.
                sharedPref.edit().putLong("lastadmobclick", System.currentTimeMillis()).apply();
            }
        });

        interstitialAdmob = new InterstitialAd(this);
        interstitialAdmob.setAdUnitId(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_admob_id_inter", getString(R.string.str_admob_id_inter)));

        // One request object is reused for every banner and interstitial load in showAdMob and
        // checkAdMob.
        adRequest = new AdRequest.Builder().addKeyword("girlfriend").addKeyword("girl").addKeyword("adult").addKeyword("teen").addKeyword("social").setGender(AdRequest.GENDER_MALE).build();
    }

    private void initStartApp() {
        try {
            adPreferences = new AdPreferences().setKeywords("girl,adult,dating,love,teen,social,girlfriend");
            // The SDK is initialised before the StartAppAd is constructed.
            StartAppSDK.init(this, getString(R.string.str_startapp_appid), false);
            startAppAd = new StartAppAd(this);
            // On receipt the ad is shown at once and another is loaded for later use; that reload
            // passes no listener, so this show-on-receive happens only for the first load.
            startAppAd.loadAd(adPreferences, new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    if (startAppAd != null) {
                        startAppAd.showAd();
                        startAppAd.loadAd(adPreferences);
                    }
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showStartApp() {
        try {
            adViewStartapp = new Banner(this);
            // Clearing first keeps a single banner in adLayout; a new Banner is created on each
            // call.
            adLayout.removeAllViews();
            adLayout.addView(adViewStartapp);
            adViewStartapp.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                }

                @Override
                public void onClick(View view) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAdMob() {
        adLayout.removeAllViews();
        adLayout.addView(adViewAdmob);
        adViewAdmob.loadAd(adRequest);
        // The interstitial is preloaded so onBackPressed can show it at once when isLoaded is
        // true.
        interstitialAdmob.loadAd(adRequest);
    }

    private void checkAdMob() {
        try {
            // With the preference on and an ad opened 3 hours ago, 10,800,000 ms is under
            // 28,800,000, so the banner is hidden; after 9 hours, or with no stored time (default
            // 0), it is shown and reloaded.
            if (sharedPref.getBoolean("disableadmobonclick", false) && (System.currentTimeMillis() - sharedPref.getLong("lastadmobclick", 0)) < 28800000 /*8 hours*/) {
                adViewAdmob.pause();
                adViewAdmob.setEnabled(false);
                adViewAdmob.setVisibility(View.GONE);
            } else {
                adViewAdmob.setEnabled(true);
                adViewAdmob.setVisibility(View.VISIBLE);
                adViewAdmob.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks popup history, then dismisses the popup, then walks main history, and
        // only then shows an ad and exits.
        if (popupWindow.isShowing()) {
            if (webViewPopup.canGoBackOrForward(-1)) {
                webViewPopup.goBack();
            } else {
                popupWindow.dismiss();
            }
        } else if (webview.canGoBackOrForward(-1)) {
            webview.goBackOrForward(-1);
        } else {
            // The AdMob interstitial is preferred; StartApp is shown only when AdMob has none
            // loaded, and is then reloaded.
            if (interstitialAdmob != null && interstitialAdmob.isLoaded()) {
                interstitialAdmob.show();
            } else if (startAppAd != null) {
                startAppAd.showAd();
                startAppAd.loadAd();
            }
            // Runs after either ad branch, so the activity still closes whether or not an ad was
            // shown.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Icons are set in code after inflating the menu.
        getMenuInflater().inflate(R.menu.hfjogovhoybqln, menu);
        MenuItem indexBtn = menu.findItem(R.id.DoUmNEzxhUtNP);
        indexBtn.setIcon(R.mipmap.ic_launcher);
        MenuItem msgBtn = menu.findItem(R.id.xYjpMzCjBd);
        msgBtn.setIcon(android.R.drawable.ic_menu_send);
        MenuItem settingsBtn = menu.findItem(R.id.yHuTPOBKrQdL);
        settingsBtn.setIcon(android.R.drawable.ic_menu_preferences);
        MenuItem refreshBtn = menu.findItem(R.id.AEvdJyUNeLLUn);
        refreshBtn.setIcon(android.R.drawable.ic_popup_sync);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item, including ids not handled here, which do nothing.
        switch (item.getItemId()) {
            case R.id.DoUmNEzxhUtNP:
                webview.loadUrl("https://m.badoo.com");
                break;
            case R.id.xYjpMzCjBd:
                webview.loadUrl("https://m.badoo.com/matches");
                break;
            case R.id.yHuTPOBKrQdL:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.AEvdJyUNeLLUn:
                webview.reload();
                break;
            case R.id.LMBJqlPYxGmh:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // pauseTimers applies to all WebViews in the process, so the popup WebView pauses too.
        webview.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.resumeTimers();
        // Preferences are re-read on return, so fullscreen and ad-hiding changes apply without
        // restarting.
        toggleFullScreen(sharedPref.getBoolean("fullscreen", false));
        checkAdMob();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the main WebView's state is saved; the popup is rebuilt from scratch.
        webview.saveState(outState);
    }

    private void toggleFullScreen(boolean fullScreen) {
        // The two flags are swapped as a pair, so only one of fullscreen and forced non-fullscreen
        // is ever set by this method.
        if (fullScreen) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }
}

/*
 * Robolectric tests that drive the app from its launcher entry through MainActivity's menu, pop-up
 * web view, back handling, file upload, ad banner and update check. Before each test, AsyncTasks
 * are set to run inline and the store URL points at a closed local port, so the update check
 * finishes inside start() without a network. Tests that need a store page start a local
 * HttpServer, which serves the page field and counts requests in hits. start() resolves the
 * launcher from the manifest and builds MainActivity from the intent that the launcher really
 * started.
 */
package com.quavatec.bimgoo;

import static android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.webkit.*;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.banner.Banner;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The app's default shared preferences, the same store that UpdateCheckTask and
     * SettingsActivity use.
     */
    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private HttpServer server;
    /**
     * Written by the test thread and read on the server's handler thread, hence volatile.
     */
    private volatile String page;
    private volatile int hits;

    @Before
    public void keepTheStorePageOnThisMachine() {
        // With an inline executor, execute() finishes the background work before it returns, while
        // onPostExecute still waits for the main looper to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the value is in place before any activity reads it;
        // the tests expect this port to refuse connections, which makes the fetch give null.
        prefs.edit().putString("pref_store_url", "http://127.0.0.1:1/").commit();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits++;
            // The reply length is the UTF-8 byte count, so the fetched text equals page exactly.
            byte[] body = page.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Runs the queued main-looper work, such as the results of AsyncTasks and dialog button
     * clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.quavatec.bimgoo");
        // Takes the first launcher activity the manifest declares for this package rather than
        // naming a class.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity first = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).create().get();
        assertTrue(first.isFinishing());
        // Building from the launcher's next started intent carries the "what" extra; setup() takes
        // MainActivity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        activity = controller.get();
        // Lets the update check's onPostExecute run, so any dialog exists once start() returns.
        idle();
    }

    private Menu menu() {
        activity.openOptionsMenu();
        idle();
        // Items are read from the Toolbar R.id.DxWaHSBQJbL after the looper idles, so the menu has
        // been inflated.
        return ((Toolbar) activity.findViewById(R.id.DxWaHSBQJbL)).getMenu();
    }

    private PopupWindow openPopup() {
        WebView.WebViewTransport transport = activity.webview.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // Acts as a page opening a new window without dialog mode but with a user gesture; the app
        // must accept it and put webViewPopup into the transport.
        assertTrue(shadowOf(activity.webview).getWebChromeClient().onCreateWindow(activity.webview, false, true, message));
        assertSame(activity.webViewPopup, transport.getWebView());
        // The PopupWindow is private, so it is read by reflection.
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        assertTrue(popup.isShowing());
        return popup;
    }

    private static List<String> track(WebView view) {
        List<String> calls = new ArrayList<>();
        Object robolectric = ReflectionHelpers.getField(view, "mProvider");
        // Swaps the view's provider for a proxy that records each method name and forwards the
        // call. canGoBackOrForward is answered from canGoBack, whatever the step count.
        ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(view.getClass().getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getName().equals("canGoBackOrForward") ? view.canGoBack() : method.invoke(robolectric, args);
                }));
        return calls;
    }

    @Test
    public void startsFromTheLauncherWithTheStartPage() throws Exception {
        start();
        Menu menu = menu();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle());
        }
        View ad = ((ViewGroup) activity.findViewById(R.id.KCSQFUfRXq)).getChildAt(0);
        System.out.println("URL loaded: " + activity.webview.getUrl() + "\nMenu: " + titles + "\nAd area: " + ad);
        // The assertions cover the start page, the empty action bar title, the menu in order, a
        // Banner as the first child of R.id.KCSQFUfRXq, and no update dialog, since the store
        // fetch failed.
        assertEquals("https://m.badoo.com/app/", activity.webview.getUrl());
        assertEquals("", activity.getSupportActionBar().getTitle());
        assertEquals("[Home, Messages, Settings, Refresh, Exit]", titles.toString());
        assertTrue(ad instanceof Banner);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test(expected = ArithmeticException.class)
    public void refusesToStartWithoutWhat() {
        // Built without the launcher's intent, so the "what" extra is missing and create throws.
        Robolectric.buildActivity(MainActivity.class).create();
    }

    @Test
    public void menuLoadsReloadsAndExits() throws Exception {
        start();
        Menu menu = menu();
        menu.performIdentifierAction(R.id.DoUmNEzxhUtNP, 0);
        assertEquals("https://m.badoo.com", activity.webview.getUrl());
        menu.performIdentifierAction(R.id.xYjpMzCjBd, 0);
        assertEquals("https://m.badoo.com/matches", activity.webview.getUrl());
        menu.performIdentifierAction(R.id.AEvdJyUNeLLUn, 0);
        // The refresh item reloads the page in place, so the URL stays the same and one reload is
        // counted.
        assertEquals(1, shadowOf(activity.webview).getReloadInvocations());
        menu.performIdentifierAction(R.id.LMBJqlPYxGmh, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsFullScreenAppliesOnReturn() throws Exception {
        start();
        menu().performIdentifierAction(R.id.yHuTPOBKrQdL, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(settings.findPreference("disableadmobonclick") instanceof CheckBoxPreference);
        CheckBoxPreference fullscreen = (CheckBoxPreference) settings.findPreference("fullscreen");
        // Checking both values in turn proves that each resume reapplies the setting, and that
        // exactly one of the two flags is set.
        for (boolean on : new boolean[]{true, false}) {
            fullscreen.setChecked(on);
            controller.pause().resume();
            assertEquals(on ? FLAG_FULLSCREEN : FLAG_FORCE_NOT_FULLSCREEN,
                    activity.getWindow().getAttributes().flags & (FLAG_FULLSCREEN | FLAG_FORCE_NOT_FULLSCREEN));
        }
    }

    @Test
    public void progressBarsShowBelowHundredAndHideAtHundred() throws Exception {
        start();
        openPopup();
        for (WebView view : Arrays.asList(activity.webview, activity.webViewPopup)) {
            WebChromeClient chrome = shadowOf(view).getWebChromeClient();
            View bar = view == activity.webview ? activity.progressBar : activity.progressBarPopup;
            // 100 is sent first and then 40, so the bar is seen both hiding and showing again.
            chrome.onProgressChanged(view, 100);
            assertEquals(View.GONE, bar.getVisibility());
            chrome.onProgressChanged(view, 40);
            assertEquals(View.VISIBLE, bar.getVisibility());
        }
        assertEquals(40, activity.progressBarPopup.getProgress());
    }

    @Test
    public void popupHandsTheMainHostBackAndClosesOnANewMainPage() throws Exception {
        start();
        PopupWindow popup = openPopup();
        WebViewClient client = shadowOf(activity.webViewPopup).getWebViewClient();
        // A foreign host stays in the pop-up and leaves it open; a same-host link moves to the
        // main view and closes the pop-up.
        assertFalse(client.shouldOverrideUrlLoading(activity.webViewPopup, "https://login.example/"));
        assertTrue(popup.isShowing());
        assertTrue(client.shouldOverrideUrlLoading(activity.webViewPopup, "https://m.badoo.com/profile"));
        assertEquals("https://m.badoo.com/profile", activity.webview.getUrl());
        assertFalse(popup.isShowing());
        popup = openPopup();
        // A new main page on its own also closes a freshly opened pop-up.
        shadowOf(activity.webview).getWebViewClient().onPageStarted(activity.webview, "https://m.badoo.com/next", null);
        assertFalse(popup.isShowing());
    }

    @Test
    public void backWalksPopupHistoryThenClosesItThenMainHistoryThenFinishes() throws Exception {
        start();
        track(activity.webview);
        shadowOf(activity.webview).pushEntryToHistory("https://m.badoo.com/a");
        shadowOf(activity.webview).pushEntryToHistory("https://m.badoo.com/b");
        PopupWindow popup = openPopup();
        track(activity.webViewPopup);
        shadowOf(activity.webViewPopup).pushEntryToHistory("https://a.example/1");
        shadowOf(activity.webViewPopup).pushEntryToHistory("https://a.example/2");
        // Each back press is checked in turn: the pop-up steps back in its history, then closes
        // once it has none, then the main view steps back, and finally the activity finishes.
        activity.onBackPressed();
        assertEquals("https://a.example/1", activity.webViewPopup.getUrl());
        assertTrue(popup.isShowing());
        activity.onBackPressed();
        assertFalse(popup.isShowing());
        activity.onBackPressed();
        assertEquals("https://m.badoo.com/a", activity.webview.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadAnswersThePageOnceWithTheFileOrNull() throws Exception {
        start();
        WebChromeClient chrome = shadowOf(activity.webview).getWebChromeClient();
        ShadowActivity shadow = shadowOf(activity);
        List<Uri[]> answers = new ArrayList<>();
        Intent file = new Intent().setData(Uri.parse("content://media/1"));
        assertTrue(chrome.onShowFileChooser(activity.webview, answers::add, null));
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadow.receiveResult(chooser, Activity.RESULT_OK, file);
        // The second result for the same request adds nothing, so the page gets one answer per
        // chooser.
        shadow.receiveResult(chooser, Activity.RESULT_OK, file);
        chrome.onShowFileChooser(activity.webview, answers::add, null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("[[content://media/1], null]", Arrays.deepToString(answers.toArray()));
    }

    @Test
    public void admobBannerHidesForEightHoursAfterAClickWhenSet() throws Exception {
        prefs.edit().putBoolean("disableadmobonclick", true).commit();
        start();
        AdView banner = ReflectionHelpers.getField(activity, "adViewAdmob");
        // Reaches the stub AdView's private listener to act as a click on the banner.
        ReflectionHelpers.<AdListener>getField(banner, "listener").onAdOpened();
        controller.pause().resume();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(banner.isEnabled());
        // A stored click 9 hours back no longer hides the banner; a fresh click with the setting
        // off leaves it visible as well.
        prefs.edit().putLong("lastadmobclick", System.currentTimeMillis() - 9 * 3600000L).commit();
        controller.pause().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isEnabled());
        prefs.edit().putLong("lastadmobclick", System.currentTimeMillis()).putBoolean("disableadmobonclick", false).commit();
        controller.pause().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void storePageFetchGivesTheTextOrNull() throws Exception {
        page = "<html>store</html>";
        // execute().get() returns at once because of the inline executor; a closed port gives null
        // rather than an exception.
        assertEquals(page, new BackgroundGetTask().execute(serve()).get());
        assertNull(new BackgroundGetTask().execute("http://127.0.0.1:1/").get());
    }

    @Test
    public void updateCheckOffersTheStorePageForAnotherVersionEveryTwoDays() throws Exception {
        // The surrounding spaces check the trimming; the version differs from the installed one,
        // so a dialog appears.
        page = "<div itemprop=\"softwareVersion\"> 2.0 </div>";
        String url = serve();
        prefs.edit().putString("pref_store_url", url).commit();
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(url, store.getDataString());
        // Inside the interval a second start does not fetch again, so hits stays 1.
        start();
        assertEquals(1, hits);
        page = "<div itemprop=\"softwareVersion\">1.0</div>";
        prefs.edit().remove("lastupdatecheck").commit();
        start();
        assertEquals(2, hits);
        // After the stored time is cleared the page is fetched again, but no new dialog appears,
        // so "1.0" counts as the installed version.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void recreatedActivityKeepsItsPagesAndTimersFollowIt() throws Exception {
        start();
        shadowOf(activity.webview).pushEntryToHistory("https://m.badoo.com/o");
        shadowOf(activity.webview).pushEntryToHistory("https://m.badoo.com/p");
        controller.recreate();
        activity = controller.get();
        // Recreation restores the last page and its back history.
        assertEquals("https://m.badoo.com/p", activity.webview.getUrl());
        assertTrue(activity.webview.canGoBack());
        // Tracking starts after recreation, because the new activity's web view has its own
        // provider.
        List<String> calls = track(activity.webview);
        controller.pause();
        assertTrue(calls.contains("pauseTimers") && !calls.contains("resumeTimers"));
        controller.resume();
        assertTrue(calls.contains("resumeTimers"));
    }
}

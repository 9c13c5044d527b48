/*
 * Checks off the main thread, at most once per interval, for a newer version. doInBackground gates
 * on the time stored under lastupdatecheck, fetches the store page through BackgroundGetTask.get
 * and uses Jsoup to read the listed version. onPostExecute then compares that version on the main
 * thread with the installed versionName. The store URL comes from pref_store_url, which falls back
 * to the store listing for this package, and the same URL is both fetched and opened.
 */
package com.quavatec.bimgoo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Every given number of days, reads the version that the app's store page lists and, when it
 * differs from the installed one, offers to open the store page.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final long interval;
    private final SharedPreferences sharedPref;
    private final String storeUrl;

    public UpdateCheckTask(Activity activity, int days) {
        this.activity = activity;
        // The long literal makes the product long, so large day counts can't overflow int: 2 days
        // gives 172,800,000 ms.
        this.interval = days * 86400000L;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        storeUrl = sharedPref.getString("pref_store_url", "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    @Override
    protected String doInBackground(Void... params) {
        long now = System.currentTimeMillis();
        // With no stored time the default of 0 makes the gap the whole clock value, so the first
        // check always runs.
        if (now - sharedPref.getLong("lastupdatecheck", 0) < interval) {
            return null;
        }
        // Stored before the fetch, so a failed fetch still waits a full interval before the next
        // try.
        sharedPref.edit().putLong("lastupdatecheck", now).apply();
        String page = BackgroundGetTask.get(storeUrl);
        // A failed fetch or a page with no matching element gives null. text() trims surrounding
        // whitespace, so " 2.0 " gives "2.0".
        Element version = page == null ? null : Jsoup.parse(page).selectFirst("[itemprop=softwareVersion]");
        return version == null ? null : version.text();
    }

    @Override
    protected void onPostExecute(String version) {
        try {
            // Any difference, older or newer, counts as an update; a failed package lookup shows
            // nothing.
            if (version == null || version.equals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName)) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.update_message)
                .setPositiveButton(R.string.update_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the very URL that was fetched; the cancel button has no listener
                        // and only closes the dialog.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

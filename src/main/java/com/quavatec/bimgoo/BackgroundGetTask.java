/*
 * Reads a URL's whole body, either as an AsyncTask on its first parameter or through get, which
 * UpdateCheckTask calls from its own background work.
 */
package com.quavatec.bimgoo;

import android.os.AsyncTask;

import java.net.URL;
import java.util.Scanner;

/**
 * GETs the URL given and returns the page's text, or null when the fetch fails.
 */
public class BackgroundGetTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        return get(urls[0]);
    }

    static String get(String url) {
        // Delimiting by \A makes the whole body one token, and an empty body has no token at all,
        // which gives "".
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        } catch (Exception e) {
            return null;
        }
    }
}

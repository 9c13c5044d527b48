/*
 * Client for the pop-up web view that also holds the main web view and its PopupWindow, so it can
 * move same-host links over to the main view. Hosts are compared through Uri.getHost.
 */
package com.quavatec.bimgoo;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

/**
 * The pop-up's client: a link to the main web view's host goes to the main web view and closes the
 * pop-up; any other link loads in the pop-up.
 */
public class WebViewClientPopup extends WebViewClient {

    private final WebView webview;
    private final PopupWindow popupWindow;

    public WebViewClientPopup(WebView webview, PopupWindow popupWindow) {
        this.webview = webview;
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String host = Uri.parse(url).getHost();
        String mainUrl = webview.getUrl();
        if (host == null || mainUrl == null || !host.equals(Uri.parse(mainUrl).getHost())) {
            return false;
        }
        // The main view loads the link before the pop-up is dismissed; returning true cancels the
        // pop-up's own load.
        webview.loadUrl(url);
        popupWindow.dismiss();
        return true;
    }
}

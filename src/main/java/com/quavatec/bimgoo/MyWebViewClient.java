/*
 * Set on the main web view together with the PopupWindow that holds the pop-up web view, so any
 * page the main view starts loading closes the pop-up, including a page that WebViewClientPopup
 * hands over.
 */
package com.quavatec.bimgoo;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

/**
 * The main web view's client: its links stay in it, and a new page closes the showing pop-up.
 */
public class MyWebViewClient extends WebViewClient {

    private final PopupWindow popupWindow;

    public MyWebViewClient(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}

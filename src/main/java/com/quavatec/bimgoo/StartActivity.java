/*
 * Hands off to MainActivity with "what" set to true and finishes at once, so it never stays on the
 * back stack behind MainActivity.
 */
package com.quavatec.bimgoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: MainActivity only starts with the "what" extra.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class).putExtra("what", true));
        finish();
    }
}

/*
 * An activity that does not extend GalvarelActivity wires the SDK in by forwarding its lifecycle
 * to GalnovioSplashConfig. onCreate starts the SDK with this activity as both host and splash
 * listener, and onResume reports it as the current activity. The permission result and the three
 * splash outcomes are passed straight through. GameStartTest drives it to check the splash view
 * and the permission request.
 */
package com.galvarel.common;

import android.app.Activity;
import android.os.Bundle;

import com.milefen.adsdk.GalnovioAdError;
import com.milefen.adsdk.ui.GalnovioSplashActivity;

/**
 * The README's example: a game's own activity that starts the SDK through GalnovioSplashConfig
 * instead of extending GalvarelActivity.
 */
public class GameActivityExample extends Activity implements GalnovioSplashActivity.SplashActivityListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passed twice: once as the activity the splash is shown in, and once as the listener told
        // how the splash ended.
        GalnovioSplashConfig.onGalnovioCreate(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume. GameStartTest shows that the permission request then goes to
        // whichever activity was reported last.
        GalnovioSplashConfig.updateCurrentActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // super runs first, then the SDK gets the result for its own request, which the tests see
        // with code 10010.
        GalnovioSplashConfig.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityShowAd() {
        GalnovioSplashConfig.onActivityShowAd();
    }

    @Override
    public void onActivityDismiss() {
        GalnovioSplashConfig.onActivityDismiss();
    }

    @Override
    public void onActivityNoAdError(GalnovioAdError error) {
        GalnovioSplashConfig.onActivityNoAdError(error);
    }
}

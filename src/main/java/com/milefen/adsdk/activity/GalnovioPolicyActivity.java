/*
 * Shows a policy text screen: it inflates its layout, makes the back button close the activity,
 * and fills the text view with the policy string resource after replacing each "本游戏" in it with
 * the game SDK's app name.
 */
package com.milefen.adsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milefen.adsdk.R;
import com.milefen.gaming.GameSDK;

public class GalnovioPolicyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galnovio_policy);

        ImageButton backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setPolicyText();

    }

    private void setPolicyText() {
        // replaceAll reads its first argument as a regular expression; this phrase has no special
        // characters, so every literal occurrence is swapped for the app name.
        String policy = getString(R.string.policy_txt).replaceAll("本游戏",
            GameSDK.getAppName());

        TextView tv = findViewById(R.id.tv_policy_txt);
        tv.setText(policy);
    }

}

/*
 * Shows the privacy policy. Tapping accept records in the app's preferences that the first run is
 * over, then opens StartActivity and closes this screen.
 */
package com.pelrorex.livecricketbettingg;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrorex.livecricketbettingg.util.MenuActions;

public class PrivacyPolicyActivity extends AppCompatActivity {
    MenuActions appActions;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        appActions = new MenuActions(this);
        // The preferences file is named after the package, the same file ApiClient reads the token
        // from.
        prefs = getSharedPreferences(appActions.getAppPackageName(), MODE_PRIVATE);

        findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before StartActivity starts.
                prefs.edit().putBoolean("isFirstRun", false).commit();
                startActivity(new Intent(PrivacyPolicyActivity.this, StartActivity.class));
                finish();
            }
        });
    }
}

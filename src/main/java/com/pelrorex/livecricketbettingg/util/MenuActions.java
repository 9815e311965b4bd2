/*
 * Carries out the common menu's actions for one activity: store links for rating the app and for
 * the publisher's apps, sharing, the help dialog, and starting the privacy policy and profile
 * screens. Every store link goes through openStore, which tries the store app's market: link first
 * and falls back to the web store page.
 */
package com.pelrorex.livecricketbettingg.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelrorex.livecricketbettingg.PrivacyPolicyActivity;
import com.pelrorex.livecricketbettingg.ProfileActivity;
import com.pelrorex.livecricketbettingg.R;

/**
 * The actions of the common menu, the store pages and the messages that every screen shows.
 */
public class MenuActions {
    private static final String STORE_WEB_URL = "https://play.google.com/store/";
    private static final String DEVELOPER_NAME = "Pelrorex";
    private static final String APP_LIST_PARAM = "android";

    private final Activity activity;

    public MenuActions(Activity activity) {
        this.activity = activity;
    }

    public String getAppPackageName() {
        return activity.getPackageName();
    }

    public String getAppLink() {
        // This app's web store address, which shareText appends to shared text.
        return STORE_WEB_URL + "apps/details?id=" + getAppPackageName();
    }

    public String getAppListParam() {
        return APP_LIST_PARAM;
    }

    public void openStorePage(String packageName) {
        // Example: package p opens the market: path "details?id=p", or else the web page path
        // "apps/details?id=p".
        openStore("details?id=" + packageName, "apps/details?id=" + packageName);
    }

    public void openMoreApps() {
        // Searches the store by publisher, or else opens the publisher's developer page on the
        // web.
        openStore("search?q=pub:" + DEVELOPER_NAME, "apps/developer?id=" + DEVELOPER_NAME);
    }

    // Opens the store app, or the store's web page where no store app takes the intent
    private void openStore(String marketPath, String webPath) {
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles market:
            // links, and that switches to the web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + webPath)));
        }
    }

    public void rateApp() {
        openStorePage(getAppPackageName());
    }

    public void shareApp() {
        shareText(activity.getString(R.string.share_app_text), true);
    }

    public void shareText(String text, boolean withAppLink) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // With the link requested, a single space joins the text and the link.
        intent.putExtra(Intent.EXTRA_TEXT, withAppLink ? text + " " + getAppLink() : text);
        // The share intent is always wrapped in a chooser titled by the share_via string.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    public void openHelp() {
        // The dialog has only an OK button with no listener, so tapping it just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.help_title))
                .setMessage(activity.getString(R.string.help_text))
                .setPositiveButton("OK", null)
                .create().show();
    }

    public void openPrivacyPolicy() {
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }

    public void openProfile() {
        activity.startActivity(new Intent(activity, ProfileActivity.class));
    }

    public void showMessage(Activity activity, String message, String type) {
        // Shows a long toast in the activity passed in, not in the one this object holds.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}

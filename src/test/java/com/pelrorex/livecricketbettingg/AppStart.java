package com.pelrorex.livecricketbettingg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelrorex.livecricketbettingg.util.ApiConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does: the launcher activity under Robolectric, against the server that
 * -Dserver names (default http://127.0.0.1:8080). -Dtap takes the user's steps, comma-separated,
 * each on the screen it then stands on: a view's or a menu item's id name taps it, "id:N" taps
 * item N of a list or picks it in a spinner, "id=text" types into a field. It prints the texts of
 * the screen it lands on and saves it as target/screen.png. -Ddevice=TOKEN keeps one device token
 * from run to run, as a phone keeps its preferences. Kept out of the plain "mvn test".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        String server = System.getProperty("server", "http://127.0.0.1:8080");
        StartActivity.apiUrl = server + "/admin/api/getAllApplications/";
        ApiConstants.API_URL = server + "/cricket_betting/index.php";
        if (System.getProperty("device") != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("com.pelrorex.livecricketbettingg", 0).edit()
                    .putString(ApiConstants.TOKEN_KEY, System.getProperty("device")).commit();
        }
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (String step : System.getProperty("tap", "").split(",")) {
            screen = follow(screen);
            if (step.isEmpty()) {
                continue;
            }
            String[] parts = step.split("[:=]", 2);
            int id = screen.getResources().getIdentifier(parts[0], "id", screen.getPackageName());
            View view = screen.findViewById(id);
            System.out.println("> " + step);
            if (view == null) {
                shadowOf(screen).clickMenuItem(id);
            } else if (step.contains("=")) {
                ((TextView) view).setText(parts[1]);
            } else if (view instanceof AbsSpinner) {
                ((AbsSpinner) view).setSelection(Integer.parseInt(parts[1]));
            } else if (view instanceof AdapterView) {
                ((AdapterView<?>) view).performItemClick(null, Integer.parseInt(parts[1]), 0);
            } else {
                view.performClick();
            }
        }
        screen = follow(screen);
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets the replies arrive, then goes on to the screen that was started, as the system would. */
    static Activity follow(Activity screen) throws Exception {
        Intent next = settle(screen);
        while (next != null && next.getComponent() != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            next = settle(screen);
        }
        if (next != null) {
            System.out.println("started: " + next);
        }
        return screen;
    }

    static Intent settle(Activity screen) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

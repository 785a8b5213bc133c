/*
 * Builds an intent from system properties and runs the activity through its full create-to-resume
 * setup. It then lets the main looper and background loads run for about a second and a half,
 * walks the view tree depth first to print its texts, and draws the decor view into a bitmap. It
 * relies on TestApplicationContext having started the forum server and pointed the clients at it
 * when the application was created, before this method runs.
 */
package com.wellaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (README): launches -Dactivity (MainActivity by default, or a class of
 * com.wellaren.activity.forum by its simple name) with -Dextras="NAME=VALUE,..." (whole numbers as
 * longs) under Robolectric with the forum server replacement running, prints the texts that the
 * screen shows and writes it to target/screen.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "MainActivity");
        // Any name other than MainActivity is looked up in the forum package; an unknown name
        // throws ClassNotFoundException, and a class that is not an Activity fails asSubclass with
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(name.equals("MainActivity")
                ? "com.wellaren.activity.MainActivity"
                : "com.wellaren.activity.forum." + name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // An empty property splits into one empty entry, which has no '=' and is skipped.
        for (String extra : System.getProperty("extras", "").split(",")) {
            // The limit of 2 keeps any later '=' in the value, so a=b=c gives key a and value b=c.
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                // Only whole numbers, optionally negative, become long extras; 1.5 stays a string,
                // and a number beyond the long range makes parseLong throw.
                if (pair[1].matches("-?\\d+")) {
                    intent.putExtra(pair[0], Long.parseLong(pair[1]));
                } else {
                    intent.putExtra(pair[0], pair[1]);
                }
            }
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        long until = System.currentTimeMillis() + 1500;
        // The fixed deadline is the only condition; waitFor idles the looper on each pass, so
        // results posted by loads started in setup reach the screen before capture.
        TestApplicationContext.waitFor(() -> System.currentTimeMillis() > until);
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName() + " (" + activity.getTitle() + ")");
        print(screen);
        // The bitmap is sized from the decor view's laid-out width and height under the configured
        // screen qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/screen.png");
    }

    private static void print(View view) {
        // Hidden and gone views are skipped with their whole subtree, so their texts are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in brackets, for example [Username]; an empty view
            // with no hint prints [null].
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

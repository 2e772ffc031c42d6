/*
 * Builds MainActivity against Backend and switches main_view_pager to the tab without animation.
 * It then lets 30 rounds pass, each advancing the main looper 100 ms and sleeping 100 ms of real
 * time, about three seconds, so posted UI work and responses from other threads can both land.
 * Finally it prints every shown text depth-first and draws the decor view into an ARGB_8888 bitmap
 * saved as PNG.
 */
package com.CallaVan.CallaVan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.CallaVan.CallaVan.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (kept out of the test suite): starts the backend from stubs/server,
 * runs MainActivity under Robolectric on the tab given by -Dtab (0 to 3), prints the texts on
 * screen and saves a screenshot of the window to -Dscreenshot (target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.main_view_pager);
        // Integer.getInteger gives 0 when tab is unset or not a number.
        pager.setCurrentItem(Integer.getInteger("tab", 0), false);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep lets threads outside the main looper deliver their results between
            // idles.
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; a zero size would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(bitmap);
        System.out.println("screenshot: " + file);
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, so texts on off-screen pages are not
        // printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

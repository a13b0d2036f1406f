/*
 * run() advances the looper clock 10 ms for each 10 ms of real sleep, so replies from
 * BackendStandIn and timers on the main looper move forward together. The test gives the splash up
 * to 400 such rounds, about 4 s, to start MainActivity, then runs main for 1.5 s before capturing.
 * collectTexts walks the view tree depth first, starting from the decor view.
 */
package com.dalrifen.hellochat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendStandIn;

/**
 * Starts the app in its host, Robolectric, against the backend stand-in on loopback: launches
 * SplashActivity as Android would, lets it open MainActivity and writes what the screen shows to
 * start/screen.png (drawn by Robolectric's native graphics) and start/screen.txt (visible texts)
 * under the build directory.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    static BackendStandIn backend;

    @BeforeClass public static void startBackend() { backend = BackendStandIn.startAndPointApp(); }

    @AfterClass public static void stopBackend() { backend.shutdown(); }

    /** The host's clock runs with the real one while the stand-in answers. */
    static void run(long ms) throws InterruptedException {
        // Rounds up to whole 10 ms steps: run(15) takes two steps, 20 ms.
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    @Test public void startsAtTheSplashAndShowsTheMainScreen() throws Exception {
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = splashController.get();
        Intent next = null;
        // Up to 400 rounds; next stays null if the splash starts nothing in that time.
        for (int i = 0; i < 400 && next == null; i++) {
            run(10);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Launches MainActivity with the exact intent the splash produced.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        run(1500);

        Properties build = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            build.load(in);
        }
        // The properties file is read from the test classpath and names the resource APK; the
        // start folder is made next to it.
        File dir = new File(new File(build.getProperty("android_resource_apk")).getParentFile(), "start");
        dir.mkdirs();
        View screen = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        Files.write(new File(dir, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        // An empty dump means no visible view showed any text.
        assertTrue(texts.length() > 0);
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so quality 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        mainController.destroy();
        splashController.destroy();
    }

    static void collectTexts(View view, StringBuilder out) {
        // isShown also checks ancestors, so a hidden view and everything under it are skipped.
        if (!view.isShown()) return;
        // Only non-empty texts are written, one per line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

package com.calnovik.spaceweatherreporter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import donki.DonkiStandIn;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app here as a phone would, with Robolectric as the host: the DONKI stand-in, ReporterApplication,
 * the startup provider (WorkManager), ReporterMainActivity; runs the main looper and the background work until
 * the app settles, then writes the screen as a PNG. Not a test: JUnit only carries Robolectric.
 * Usage: ReporterLauncher [png file, default target/screen.png] [stand-in store folder, default stubs/donki/store]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReporterLauncher {
    /**
     * Unique work names polled to decide whether any fetch is still running; a worker left out of
     * this list would not hold back the capture.
     */
    private static final String[] WORK = {"NotificationsWorker", "CmesWorker", "GstsWorker", "IpssWorker",
            "HsssWorker", "MpcsWorker", "FlrsWorker", "RbesWorker", "SepsWorker"};

    public static void main(String[] args) throws Exception {
        // System properties carry the arguments over, because JUnit builds the class itself and
        // calls run with no parameters.
        System.setProperty("launcher.png", args.length > 0 ? args[0] : "target/screen.png");
        System.setProperty("launcher.store", args.length > 1 ? args[1] : "stubs/donki/store");
        Result result = new JUnitCore().run(Request.method(ReporterLauncher.class, "run"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Started inside Robolectric's sandbox, where the app's connections use the sandbox's TLS provider too.
        try (DonkiStandIn donki = DonkiStandIn.start(Paths.get(System.getProperty("launcher.store")))) {
            runApp();
        }
    }

    private void runApp() throws Exception {
        TestDevice.online(RuntimeEnvironment.getApplication());
        // Robolectric creates no providers from the manifest, so the startup provider is set up by
        // hand under its authority. This has to happen before the activity is built, so that
        // WorkManager is initialized when the activity asks for it.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.calnovik.spaceweatherreporter.androidx-startup");
        ReporterMainActivity activity = Robolectric.buildActivity(ReporterMainActivity.class).setup().get();
        int quiet = 0;
        // Loops until six consecutive quiet passes, about three seconds with the 500 ms sleeps, or
        // until a 60 second deadline. A running worker or a pending main-looper message resets the
        // count to zero, so work that ends at ten seconds leads to a capture at roughly thirteen.
        for (long end = System.currentTimeMillis() + 60_000; quiet < 6 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
            quiet = running(activity) || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        // One last drain, so that UI updates posted during the final pass are in the views before
        // they are drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at the size it already has, so the drawing reflects
        // its current content.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("launcher.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }

    private static boolean running(ReporterMainActivity activity) throws Exception {
        for (String name : WORK) {
            // Each lookup waits up to ten seconds for WorkManager's answer. If it times out, the
            // exception ends the launch as a failure.
            for (WorkInfo info : WorkManager.getInstance(activity).getWorkInfosForUniqueWork(name).get(10, TimeUnit.SECONDS)) {
                if (info.getState() == WorkInfo.State.RUNNING) {
                    return true;
                }
            }
        }
        return false;
    }
}

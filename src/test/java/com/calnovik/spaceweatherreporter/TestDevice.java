/*
 * Static helpers that put the Robolectric device into the state a test needs.
 * offlineWithWorkManager clears the network and installs a fresh WorkManager. online fakes a
 * validated Wi-Fi network and sets the process name WorkManager checks. await polls a condition
 * while running the main looper.
 */
package com.calnovik.spaceweatherreporter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The device state the tests and the launcher start the app in. */
final class TestDevice {
    /**
     * Not instantiable; only the static methods are used.
     */
    private TestDevice() {
    }

    /**
     * No network, and a fresh WorkManager with an in-memory database (what the manifest's start-up provider sets up,
     * which Robolectric never creates; WorkManager's own singleton would outlive each test's application).
     */
    static void offlineWithWorkManager(Context context) {
        // With no active network info, ConnectivityManager reports the device as offline.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Configuration configuration = new Configuration.Builder().build();
        // The last argument selects WorkManager's in-memory database, so work stored by one test
        // is not seen by the next.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    /** A connected, validated network, and the app in its own process (WorkManager runs work only there). */
    static void online(Context context) {
        // The package name is the process name of the app's default process; Robolectric leaves
        // the field unset.
        context.getApplicationInfo().processName = context.getPackageName();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are bound to the network just made active, so a query of the active
        // network finds both INTERNET and VALIDATED.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Idles the main looper while the app's database threads answer, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds plus idling time; the final assert fails
        // the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}

/*
 * Application class that, on creation, stores the application context in a static field and asks
 * Google Play services to install or update the security provider. It then builds a TLSv1.2
 * context and engine. The static fields are process-wide shared state; ReporterWorker reads debug
 * to gate its debug-only blocks.
 */
package com.calnovik.spaceweatherreporter;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import android.app.Application;
import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import com.google.android.gms.security.ProviderInstaller;

public class ReporterApplication extends Application {
    public static Context appContext = null;
    public static int errorCount;
    public static volatile boolean initialized;
    public static volatile boolean debug = false;
    public static volatile boolean activityStarted;
    public static volatile boolean permissionCheckPending;
    // The list rows copy their title colour in here; until then text is drawn opaque black.
    public static int defaultTextColor = 0xFF000000;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Assigned before the provider work, so appContext is set even when that work throws.
        appContext = getApplicationContext();
        try {
            // Any Play services or TLS setup failure is swallowed, so the app starts without an
            // updated provider in that case.
            ProviderInstaller.installIfNeeded(appContext);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null arguments make init use the default key managers, trust managers and random
            // source.
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | NoSuchAlgorithmException | KeyManagementException ignored) {
        }
    }

}

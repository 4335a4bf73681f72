package com.calnovik.spaceweatherreporter;

import services.ProviderInstallException;
import services.SectionDataSet;

import android.app.Application;
import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import security.ProviderUpdater;

public class ReporterApplication extends Application {
    public static Context appContext = null;
    public static int errorCount;
    public static volatile boolean initialized;
    public static volatile boolean debugEnabled = false;

    @Override
    public final void onCreate() {
        super.onCreate();
        // The context is stored statically before anything else runs, so it is set even if the
        // later steps fail.
        appContext = getApplicationContext();
        try {
            // The TLS 1.2 context is built after the provider update, and the engine it creates is
            // discarded. A failure in either step is ignored, so startup always continues.
            ProviderUpdater.update(appContext);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (ProviderInstallException | SectionDataSet | NoSuchAlgorithmException | KeyManagementException ignored) {
        }
    }

}

/*
 * Runs the app's one screen as two panels: a main panel holding the section list and a detail
 * panel holding whichever section, settings page or web page is open. A worker fragment with no
 * view is found or created in onCreate. It carries the per-section data workers and a mode, which
 * is the type of the fragment last opened. openFragment swaps fragments into the panels and
 * records that mode. updatePanelLayout, showMainPanel and showFullDetail turn mode and screen
 * width into panel visibility and divider position. onStart seeds preference defaults, onResume
 * handles launch extras and a one-time permission request, and back returns detail views to the
 * main panel.
 */
package com.calnovik.spaceweatherreporter;

import androidx.appcompat.app.ActionBar;

import core.AboutFragment;
import app.ui.BaseWorker;
import app.ui.ReporterSettingsFragment;
import app.ui.WorkerFragment;
import app.ui.WebViewerFragment;

import app.analysis.AnalysisListFragment;
import app.analysis.ReportListAdapter;
import app.analysis.ReportDataSet;

import feed.DetailHost;
import app.feed.DetailItem;
import app.feed.DetailSection;

import app.notifications.NotificationsFragment;
import app.obdalix.ui.GstsFragment;
import ipss.SimpleHost;
import hsss.CompactHost;
import mpcs.ButtonListHost;
import flrs.ListHost;
import app.renlero.ui.RbesFragment;
import seps.AlertHost;

import channels.ReporterChannels;
import services.NotificationServices;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;

import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Holds the panel arrangement in panelState and the screen class in isWideLayout. Every layout
 * method compares against panelState first, so a repeated call with an unchanged target does no
 * view work.
 */
public class ReporterMainActivity extends AppCompatActivity {
    /**
     * Tag under which the worker fragment is added without a container. onCreate looks it up by
     * this tag first, so a re-created activity reuses an instance the fragment manager already
     * holds instead of adding a second one.
     */
    private static final String WORKER_FRAGMENT_TAG = "ReporterHiddenFragment";
    /**
     * Worker fragment found or created in onCreate, and null before that. Its mode field holds the
     * type last passed to openFragment, and its worker fields back the holder getters below.
     */
    public WorkerFragment hiddenFragment = null;
    /**
     * True only when onCreate saw landscape orientation together with a width of at least
     * REQUIRED_PANE_WIDTH_DP. In that case updatePanelLayout shows both panels for a section
     * instead of the detail panel alone. It is computed only in onCreate.
     */
    public boolean isWideLayout = false;
    private static final int PANEL_STATE_BOTH = 3; // main and detail panel side by side
    private static final int PANEL_STATE_AD = 2; // detail panel only
    private static final int PANEL_STATE_A = 1; // main panel only
    private static final int PANEL_STATE_NONE = 0;
    /**
     * Current arrangement, one of the PANEL_STATE values. It starts at NONE, so the first
     * showMainPanel, showFullDetail or wide-layout call always applies its views. It changes only
     * when the guideline and both panels were found.
     */
    public int panelState = PANEL_STATE_NONE;
    /**
     * Divider between the panels, positioned by a percent of the width. Like the two panels it is
     * null until onCreate finds it, and the layout methods skip all work while any of the three is
     * null.
     */
    public Guideline panelGuideline = null;
    public FrameLayout mainPanel = null;
    public FrameLayout detailPanel = null;
    /**
     * Minimum screen width in dp for the side-by-side layout. A landscape screen 800 dp wide
     * qualifies; one 799 dp wide, or any portrait screen, gets single panels.
     */
    private static final int REQUIRED_PANE_WIDTH_DP = 800;
    /**
     * Guideline percent for the side-by-side layout: the main panel takes the first third of the
     * width and the detail panel the rest. The full value 1.0 gives the main panel the whole
     * width, while showFullDetail uses 0 to give it all to the detail panel.
     */
    private static final float REQUIRED_DIVIDER_POSITION = 0.33F;
    private static final float REQUIRED_DIVIDER_POSITION_FULL = 1.0F;
    /**
     * Fragment tags. openFragment attaches them, getCurrentPageId maps them back to type codes,
     * and scrollToSelected and onBackPressed find the main list by the first one. A tag changed in
     * one place must match in the others, or the page id falls to -1.
     */
    private static final String MAIN_FRAGMENT_TAG = "MainFragment";
    private static final String WEBVIEWER_FRAGMENT_TAG = "ReporterWebViewerFragment";
    private static final String NOTIFICATIONS_FRAGMENT_TAG = "NotificationsFragment";
    private static final String CMES_FRAGMENT_TAG = "CmesFragment";
    private static final String CMES_ANALYSIS_FRAGMENT_TAG = "CmesAnalysisFragment";
    private static final String GSTS_FRAGMENT_TAG = "GstsFragment";
    private static final String IPSS_FRAGMENT_TAG = "IpssFragment";
    private static final String HSSS_FRAGMENT_TAG = "HsssFragment";
    private static final String MPCS_FRAGMENT_TAG = "MpcsFragment";
    private static final String FLRS_FRAGMENT_TAG = "FlrsFragment";
    private static final String RBES_FRAGMENT_TAG = "RbesFragment";
    private static final String SEPS_FRAGMENT_TAG = "SepsFragment";
    private static final String REPORTER_PREFS_FRAGMENT_TAG = "ReporterPreferencesFragment";
    private static final String REPORTER_ABOUT_FRAGMENT_TAG = "ReporterAboutFragment";
    /**
     * Fragment type codes passed to openFragment and stored as the worker's mode. getCurrentPageId
     * returns the same codes, and scrollToSelected matches them against feed item ids. In
     * updatePanelLayout, 0 means the main list alone and 3, the preferences, always takes the full
     * detail panel.
     */
    private static final int BASE_FRAGMENT = 0; // MainFragment
    private static final int PREFS_FRAGMENT = 3; // ReporterPreferencesFragment
    private static final int WEBVIEWER_FRAGMENT = 5; // ReporterWebViewerFragment
    /**
     * Argument keys put into the web viewer's bundle. The bundle carries either a page URI or
     * Base64-encoded HTML, plus a title; onOptionsItemSelected builds both kinds.
     */
    private static final String WEBVIEW_TITLE_KEY = "subtitle";
    private static final String WEBVIEW_URI_KEY = "url";
    private static final String WEBVIEW_URI_DATA_KEY = "datauri";
    /**
     * Bundled HTML pages that the menu opens through the web viewer.
     */
    private static final String WEBVIEW_EULA = "file:///android_asset/eula.html";
    private static final String WEBVIEW_ATTRIBUTIONS = "file:///android_asset/attribution.html";
    /**
     * Key under which openActivityById passes the full activity id string to the fragment it
     * opens.
     */
    private static final String ACTIVITY_ID_KEY = "activityId";
    private static final int NOTIFICATIONS_FRAGMENT = 6; // NotificationsFragment
    private static final int CMES_FRAGMENT = 7; // CmesFragment
    private static final int CMES_ANALYSIS_FRAGMENT = 8; // CmesAnalysisFragment
    private static final int GSTS_FRAGMENT = 9; // GstsFragment
    private static final int IPSS_FRAGMENT = 10; // IpssFragment
    private static final int HSSS_FRAGMENT = 11; // HsssFragment
    private static final int MPCS_FRAGMENT = 12; // MpcsFragment
    private static final int FLRS_FRAGMENT = 13; // FlrsFragment
    private static final int RBES_FRAGMENT = 14; // RbesFragment
    private static final int SEPS_FRAGMENT = 15; // SepsFragment
    private static final int ABOUT_FRAGMENT = 16; // ReporterAboutFragment
    /**
     * onResume acts on a launch intent only when its id extra equals EXTRA_KEY_VALUE. The type
     * extra then picks the section.
     */
    private static final String EXTRA_KEY_ID = "id";
    private static final int EXTRA_KEY_VALUE = 123454321;
    private static final String EXTRA_KEY_TYPE = "type";
    /**
     * Section codes accepted in the type extra. Each equals the fragment type code of the same
     * section, and openSectionById maps them one to one. A marked intent with any other code opens
     * only the main list.
     */
    private static final int EXTRA_NOTIFICATIONS = 6;
    private static final int EXTRA_CMES = 7;
    private static final int EXTRA_GSTS = 9;
    private static final int EXTRA_IPSS = 10;
    private static final int EXTRA_HSSS = 11;
    private static final int EXTRA_MPCS = 12;
    private static final int EXTRA_FLRS = 13;
    private static final int EXTRA_RBES = 14;
    private static final int EXTRA_SEPS = 15;

    /**
     * No-argument constructor, needed because the platform creates activities by reflection.
     */
    public ReporterMainActivity() {
    }

    /**
     * Builds the view, decides the width class, attaches the worker fragment and finds the panel
     * views. onResume relies on all of these being set before it runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        {
            // Both conditions are needed. A landscape screen narrower than 800 dp, or any portrait
            // screen, keeps single panels. A null configuration leaves the field false.
            Configuration configuration = getResources().getConfiguration();
            if (configuration != null) {
                isWideLayout = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        configuration.screenWidthDp >= REQUIRED_PANE_WIDTH_DP);
            }
        }
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The lookup comes first so that, after re-creation, a worker the manager already
            // holds is reused. A new worker is created and added only when none is found under the
            // tag.
            hiddenFragment = (WorkerFragment) fragmentManager.findFragmentByTag(WORKER_FRAGMENT_TAG);
            if (hiddenFragment == null) {
                hiddenFragment = new WorkerFragment();
                // operation 1 adds the fragment without a container
                fragmentManager.beginTransaction().add(hiddenFragment, WORKER_FRAGMENT_TAG).commit();
            }
        }
        {
            // The toolbar must be installed before getSupportActionBar can return a bar backed by
            // it. The home button enabled here reaches onOptionsItemSelected as android.R.id.home
            // and is handled as back.
            Toolbar toolbar = findViewById(R.id.toolbar);
            // install the toolbar as the support action bar
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
        // Panel views used by the layout methods. If any of them is missing from the layout, the
        // panel methods do nothing and panelState stays NONE.
        panelGuideline = findViewById(R.id.panelDividerGuideline);
        mainPanel = findViewById(R.id.mainPanel);
        detailPanel = findViewById(R.id.detailPanel);
    }

    /**
     * Marks the activity as started, registers the notification channel, and fills preference
     * defaults through one editor that is applied once at the end.
     */
    @Override
    public final void onStart() {
        super.onStart();
        ReporterApplication.activityStarted = true;
        {
            // Notification channels exist only from API 26, so older versions skip this block. If
            // the manager comes back null, no channel is registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = ReporterChannels.createChannel();
                ReporterChannels.configureChannel(notificationChannel);
                NotificationManager notificationManager = (NotificationManager) NotificationServices.getNotificationManager(this);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
        {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            {
                Resources resources = this.getResources();
                {
                    // First-start flag. A missing value counts as true, so the first start sets
                    // permissionCheckPending and writes false; every later start clears the
                    // pending flag. onResume reads this flag to decide whether to ask for the
                    // permission.
                    String firstStartKey = resources.getString(R.string.settings_reporter_permissionRequest_key);
                    if (sharedPreferences.getBoolean(firstStartKey, true)) {
                        ReporterApplication.permissionCheckPending = true;
                        editor.putBoolean(firstStartKey, false);
                    } else {
                        ReporterApplication.permissionCheckPending = false;
                    }
                }
                {
                    // Stores the installed version code only while the stored value is 0 or
                    // missing. If the package lookup fails, 0 is written, so the lookup runs again
                    // on the next start. On API 28 and later the long version code is cast to int,
                    // which keeps only its lower 32 bits.
                    String lastVersionKey = resources.getString(R.string.settings_reporter_lastVersion_key);
                    if (sharedPreferences.getInt(lastVersionKey, 0) == 0) {
                        int versionCode = 0;
                        try {
                            PackageManager packageManager = this.getPackageManager();
                            String packageName = this.getPackageName();
                            if (packageManager != null && packageName != null) {
                                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                                if (packageInfo != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        versionCode = (int) packageInfo.getLongVersionCode();
                                    } else {
                                        versionCode = packageInfo.versionCode;
                                    }
                                }
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                            boolean activityStarted = ReporterApplication.activityStarted;
                        }
                        editor.putInt(lastVersionKey, versionCode);
                    }
                }
                // Each present worker gets two string defaults, a permission value and an auto
                // value. Each is written only when its key has no value yet, so choices the user
                // already saved are left alone. Keys and default texts come from the worker's
                // getResString, and an absent worker gets no defaults.
                if (hiddenFragment != null) {
                    if (hiddenFragment.notificationsWorker != null) {
                        BaseWorker worker = hiddenFragment.notificationsWorker;
                        {
                            String permissionKey = worker.getResString(R.string.settings_notifications_permission_key);
                            if (sharedPreferences.getString(permissionKey, null) == null) {
                                editor.putString(permissionKey, worker.getResString(R.string.settings_permission_default));
                            }
                        }
                        {
                            String autoKey = worker.getResString(R.string.settings_notifications_auto_key);
                            if (sharedPreferences.getString(autoKey, null) == null) {
                                editor.putString(autoKey, worker.getResString(R.string.settings_auto_default));
                            }
                        }
                    }
                    if (hiddenFragment.cmesWorker != null) {
                        BaseWorker worker = hiddenFragment.cmesWorker;
                        {
                            String permissionKey = worker.getResString(R.string.settings_cmes_permission_key);
                            if (sharedPreferences.getString(permissionKey, null) == null) {
                                editor.putString(permissionKey, worker.getResString(R.string.settings_permission_default));
                            }
                        }
                        {
                            String autoKey = worker.getResString(R.string.settings_cmes_auto_key);
                            if (sharedPreferences.getString(autoKey, null) == null) {
                                editor.putString(autoKey, worker.getResString(R.string.settings_auto_default));
                            }
                        }
                    }
                    if (hiddenFragment.gstsWorker != null) {
                        BaseWorker worker = hiddenFragment.gstsWorker;
                        {
                            String permissionKey = worker.getResString(R.string.settings_gsts_permission_key);
                            if (sharedPreferences.getString(permissionKey, null) == null) {
                                editor.putString(permissionKey, worker.getResString(R.string.settings_permission_default));
                            }
                        }
                        {
                            String autoKey = worker.getResString(R.string.settings_gsts_auto_key);
                            if (sharedPreferences.getString(autoKey, null) == null) {
                                editor.putString(autoKey, worker.getResString(R.string.settings_auto_default));
                            }
                        }
                    }
                    if (hiddenFragment.ipssWorker != null) {
                        BaseWorker worker = hiddenFragment.ipssWorker;
                        {
                            String permissionKey = worker.getResString(R.string.settings_ipss_permission_key);
                            if (sharedPreferences.getString(permissionKey, null) == null) {
                                editor.putString(permissionKey, worker.getResString(R.string.settings_permission_default));
                            }
                        }
                        {
                            String autoKey = worker.getResString(R.string.settings_ipss_auto_key);
                            if (sharedPreferences.getString(autoKey, null) == null) {
                                editor.putString(autoKey, worker.getResString(R.string.settings_auto_default));
                            }
                        }
                    }
                    // The hsss and rbes sections take the strict permission default. Every other
                    // section takes the plain one.
                    if (hiddenFragment.hsssWorker != null) {
                        BaseWorker worker = hiddenFragment.hsssWorker;
                        {
                            String permissionKey = worker.getResString(R.string.settings_hsss_permission_key);
                            if (sharedPreferences.getString(permissionKey, null) == null) {
                                editor.putString(permissionKey, worker.getResString(R.string.settings_permission_default_strict));
                            }
                        }
                        {
                            String autoKey = worker.getResString(R.string.settings_hsss_auto_key);
                            if (sharedPreferences.getString(autoKey, null) == null) {
                                editor.putString(autoKey, worker.getResString(R.string.settings_auto_default));
                            }
                        }
                    }
                    if (hiddenFragment.mpcsWorker != null) {
                        BaseWorker worker = hiddenFragment.mpcsWorker;
                        {
                            String permissionKey = worker.getResString(R.string.settings_mpcs_permission_key);
                            if (sharedPreferences.getString(permissionKey, null) == null) {
                                editor.putString(permissionKey, worker.getResString(R.string.settings_permission_default));
                            }
                        }
                        {
                            String autoKey = worker.getResString(R.string.settings_mpcs_auto_key);
                            if (sharedPreferences.getString(autoKey, null) == null) {
                                editor.putString(autoKey, worker.getResString(R.string.settings_auto_default));
                            }
                        }
                    }
                    if (hiddenFragment.flrsWorker != null) {
                        BaseWorker worker = hiddenFragment.flrsWorker;
                        {
                            String permissionKey = worker.getResString(R.string.settings_flrs_permission_key);
                            if (sharedPreferences.getString(permissionKey, null) == null) {
                                editor.putString(permissionKey, worker.getResString(R.string.settings_permission_default));
                            }
                        }
                        {
                            String autoKey = worker.getResString(R.string.settings_flrs_auto_key);
                            if (sharedPreferences.getString(autoKey, null) == null) {
                                editor.putString(autoKey, worker.getResString(R.string.settings_auto_default));
                            }
                        }
                    }
                    if (hiddenFragment.rbesWorker != null) {
                        BaseWorker worker = hiddenFragment.rbesWorker;
                        {
                            String permissionKey = worker.getResString(R.string.settings_rbes_permission_key);
                            if (sharedPreferences.getString(permissionKey, null) == null) {
                                editor.putString(permissionKey, worker.getResString(R.string.settings_permission_default_strict));
                            }
                        }
                        {
                            String autoKey = worker.getResString(R.string.settings_rbes_auto_key);
                            if (sharedPreferences.getString(autoKey, null) == null) {
                                editor.putString(autoKey, worker.getResString(R.string.settings_auto_default));
                            }
                        }
                    }
                    if (hiddenFragment.sepsWorker != null) {
                        BaseWorker worker = hiddenFragment.sepsWorker;
                        {
                            String permissionKey = worker.getResString(R.string.settings_seps_permission_key);
                            if (sharedPreferences.getString(permissionKey, null) == null) {
                                editor.putString(permissionKey, worker.getResString(R.string.settings_permission_default));
                            }
                        }
                        {
                            String autoKey = worker.getResString(R.string.settings_seps_auto_key);
                            if (sharedPreferences.getString(autoKey, null) == null) {
                                editor.putString(autoKey, worker.getResString(R.string.settings_auto_default));
                            }
                        }
                    }
                }
            }
            // One apply covers every put above. Values are visible to readers in this process at
            // once and are written to disk in the background.
            editor.apply();
        }
    }

    /**
     * Order matters here. The launch extras are read first, then the pending permission request
     * runs, and only then is a fragment opened and the panels laid out.
     */
    @Override
    public final void onResume() {
        super.onResume();
        int navFragmentType = -1;
        {
            Intent intent = this.getIntent();
            if (intent != null) {
                // Both extras default to -1. An intent without the id marker, or with the marker
                // but no type, leaves navFragmentType at -1 and skips section navigation.
                if (intent.getIntExtra(EXTRA_KEY_ID, -1) == EXTRA_KEY_VALUE) {
                    navFragmentType = intent.getIntExtra(EXTRA_KEY_TYPE, -1);
                }
            }
        }
        // Runs only when the first start set permissionCheckPending. Below API 33 the request
        // block is skipped, and on 33 or later a permission already granted needs no request. In
        // those cases only the toast appears.
        if (ReporterApplication.permissionCheckPending) {
            String permission = Manifest.permission.POST_NOTIFICATIONS;
            permissionRequest:
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {permission};
                    // indices of permissions that do not exist on this platform version
                    HashSet<Integer> ignoredIndices = new HashSet<>();
                    // A null or empty entry stops the request with an IllegalArgumentException
                    // that lists the whole array.
                    for (int index = 0; index < permissions.length; index++) {
                        if (TextUtils.isEmpty(permissions[index])) {
                            throw new IllegalArgumentException("Permission request for permissions "
                                    + Arrays.toString(permissions) + " must not contain null or empty values");
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                                && TextUtils.equals(permissions[index], Manifest.permission.POST_NOTIFICATIONS)) {
                            ignoredIndices.add(index);
                        }
                    }
                    int ignoredCount = ignoredIndices.size();
                    String[] filteredPermissions;
                    if (ignoredCount > 0) {
                        filteredPermissions = new String[permissions.length - ignoredCount];
                    } else {
                        filteredPermissions = permissions;
                    }
                    if (ignoredCount > 0) {
                        if (ignoredCount == permissions.length) {
                            break permissionRequest;
                        }
                        int target = 0;
                        for (int index = 0; index < permissions.length; index++) {
                            if (!ignoredIndices.contains(index)) {
                                filteredPermissions[target] = permissions[index];
                                target++;
                            }
                        }
                    }
                    // Request code 22 tags the result callback for this request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(permissions, 22);
                    } else {
                        ActivityCompat.requestPermissions(this, filteredPermissions, 22);
                    }
                }
            } // no else
            // The toast is shown whenever the check was pending, whether or not a dialog was
            // requested.
            Toast.makeText(this, R.string.app_permission_request, Toast.LENGTH_LONG).show();
            // Asked once: later resumes neither ask again nor show the toast again.
            ReporterApplication.permissionCheckPending = false;
        } // no else
        // A marked launch opens the main list into the main panel and then the section into the
        // detail panel. That leaves mode at the section's type, so updatePanelLayout picks the
        // side-by-side or detail layout. For an unknown section code mode stays 0 and the main
        // panel is shown. With no marker, a mode of -1 (nothing opened yet, or no worker) shows
        // the main list; any other mode keeps the current fragments and only reapplies the layout.
        if (navFragmentType != -1) {
            openFragment(BASE_FRAGMENT, false, null);
            openSectionById(navFragmentType);
            updatePanelLayout();
            scrollToSelected();
        } else if ((hiddenFragment != null ? hiddenFragment.mode : -1) == -1) {
            showMainPanel();
            openFragment(BASE_FRAGMENT, false, null);
        } else {
            updatePanelLayout();
        }
    }

    /**
     * Clears the started flag set in onStart, so this activity keeps it true only between its own
     * onStart and onStop.
     */
    @Override
    public final void onStop() {
        super.onStop();
        ReporterApplication.activityStarted = false;
    }

    // holder getters

    public final ReportDataSet getPanelA0() {
        // This and the getters below hand out the worker fragment's per-section workers as
        // ReportDataSet. Each returns null before onCreate has set hiddenFragment, and otherwise
        // returns whatever the worker holds, which may itself be null.
        if (hiddenFragment != null) {
            return hiddenFragment.notificationsWorker;
        }
        return null;
    }

    public final ReportDataSet getPanelB() {
        if (hiddenFragment != null) {
            return hiddenFragment.cmesWorker;
        }
        return null;
    }

    public final ReportDataSet getPanelD0() {
        if (hiddenFragment != null) {
            return hiddenFragment.gstsWorker;
        }
        return null;
    }

    public final ReportDataSet getPanelE0() {
        if (hiddenFragment != null) {
            return hiddenFragment.ipssWorker;
        }
        return null;
    }

    public final ReportDataSet getPanelF3() {
        if (hiddenFragment != null) {
            return hiddenFragment.hsssWorker;
        }
        return null;
    }

    public final ReportDataSet getPanelG0() {
        if (hiddenFragment != null) {
            return hiddenFragment.mpcsWorker;
        }
        return null;
    }

    public final ReportDataSet getPanelH0() {
        if (hiddenFragment != null) {
            return hiddenFragment.flrsWorker;
        }
        return null;
    }

    public final ReportDataSet getPanelI0() {
        if (hiddenFragment != null) {
            return hiddenFragment.rbesWorker;
        }
        return null;
    }

    public final ReportDataSet getPanelJ0() {
        if (hiddenFragment != null) {
            return hiddenFragment.sepsWorker;
        }
        return null;
    }

    /**
     * Returns the worker that backs the main list's feed. scrollToSelected uses it to locate
     * sections, and onBackPressed uses it to call select.
     */
    public final DetailSection getFeedController() {
        if (hiddenFragment != null) {
            return hiddenFragment.dataWorker;
        }
        return null;
    }

    // layout methods
    public final int getCurrentPageId() {
        // Identifies the top page from the last fragment the manager reports, in two steps: tag to
        // a page index 0 to 13, then index to the type code used by openFragment. For example, a
        // top tag CmesFragment gives index 3 and then CMES_FRAGMENT, 7. A null, empty or unlisted
        // tag, such as the worker fragment's own, gives -1. The fragment list must not be empty,
        // or get throws.
        int pageId = -1;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        String tag = fragments.get(fragments.size() - 1).getTag();
        if (tag != null && !tag.isEmpty()) {
            switch (tag) {
                case MAIN_FRAGMENT_TAG:
                    pageId = 0;
                    break;
                case WEBVIEWER_FRAGMENT_TAG:
                    pageId = 1;
                    break;
                case NOTIFICATIONS_FRAGMENT_TAG:
                    pageId = 2;
                    break;
                case CMES_FRAGMENT_TAG:
                    pageId = 3;
                    break;
                case CMES_ANALYSIS_FRAGMENT_TAG:
                    pageId = 4;
                    break;
                case GSTS_FRAGMENT_TAG:
                    pageId = 5;
                    break;
                case IPSS_FRAGMENT_TAG:
                    pageId = 6;
                    break;
                case HSSS_FRAGMENT_TAG:
                    pageId = 7;
                    break;
                case MPCS_FRAGMENT_TAG:
                    pageId = 8;
                    break;
                case FLRS_FRAGMENT_TAG:
                    pageId = 9;
                    break;
                case RBES_FRAGMENT_TAG:
                    pageId = 10;
                    break;
                case SEPS_FRAGMENT_TAG:
                    pageId = 11;
                    break;
                case REPORTER_PREFS_FRAGMENT_TAG:
                    pageId = 12;
                    break;
                // The about dialog is shown under this tag, so it can be reported as
                // ABOUT_FRAGMENT, 16, even though openFragment cannot open it.
                case REPORTER_ABOUT_FRAGMENT_TAG:
                    pageId = 13;
                    break;
                default:
                    break;
            }
            switch (pageId) {
                case 0:
                    pageId = BASE_FRAGMENT;
                    break;
                case 1:
                    pageId = WEBVIEWER_FRAGMENT;
                    break;
                case 2:
                    pageId = NOTIFICATIONS_FRAGMENT;
                    break;
                case 3:
                    pageId = CMES_FRAGMENT;
                    break;
                case 4:
                    pageId = CMES_ANALYSIS_FRAGMENT;
                    break;
                case 5:
                    pageId = GSTS_FRAGMENT;
                    break;
                case 6:
                    pageId = IPSS_FRAGMENT;
                    break;
                case 7:
                    pageId = HSSS_FRAGMENT;
                    break;
                case 8:
                    pageId = MPCS_FRAGMENT;
                    break;
                case 9:
                    pageId = FLRS_FRAGMENT;
                    break;
                case 10:
                    pageId = RBES_FRAGMENT;
                    break;
                case 11:
                    pageId = SEPS_FRAGMENT;
                    break;
                case 12:
                    pageId = PREFS_FRAGMENT;
                    break;
                case 13:
                    pageId = ABOUT_FRAGMENT;
                    break;
                default:
                    pageId = -1;
                    break;
            }
        }
        return pageId;
    }

    /**
     * Chooses the layout from the worker's mode. A mode of -1 or 0, or no worker, shows the main
     * panel alone. Mode 3, the preferences, always takes the detail panel alone. Any other section
     * shows both panels on a wide screen and the detail panel alone otherwise. For example, mode 9
     * on a landscape screen 1000 dp wide sets the divider to 0.33 and scrolls the list to the open
     * section.
     */
    public final void updatePanelLayout() {
        if (hiddenFragment != null && ((hiddenFragment.mode != -1 && hiddenFragment.mode != 0))) {
            if (hiddenFragment.mode == 3) {
                showFullDetail();
            } else {
                if (isWideLayout) {
                    int desiredState = PANEL_STATE_BOTH;
                    // The switch to both panels happens only from another state and only when all
                    // three views exist. The scroll runs only on that switch, so a repeated call
                    // leaves the list where the user put it.
                    if (panelState != desiredState && panelGuideline != null && mainPanel != null && detailPanel != null) {
                        mainPanel.setVisibility(View.VISIBLE);
                        detailPanel.setVisibility(View.VISIBLE);
                        panelGuideline.setGuidelinePercent(REQUIRED_DIVIDER_POSITION);
                        panelState = desiredState;
                        scrollToSelected();
                    }
                } else {
                    showFullDetail();
                }
            }
        } else {
            showMainPanel();
        }
    }

    /**
     * Gives the main panel the full width and hides the detail panel with GONE, so it takes no
     * layout space. Returns true only when the state actually changed; false means it was already
     * main-only or a view is missing.
     */
    public final boolean showMainPanel() {
        int desiredState = PANEL_STATE_A;
        if (panelState != desiredState) {
            if (panelGuideline != null && mainPanel != null && detailPanel != null) {
                mainPanel.setVisibility(View.VISIBLE);
                detailPanel.setVisibility(View.GONE);
                panelGuideline.setGuidelinePercent(REQUIRED_DIVIDER_POSITION_FULL);
                panelState = desiredState;
                return true;
            }
        }
        return false;
    }

    /**
     * Counterpart of showMainPanel: with the divider at 0 the detail panel takes the full width
     * and the main panel is GONE. Returns true only when the state actually changed.
     */
    public final boolean showFullDetail() {
        int desiredState = PANEL_STATE_AD;
        if (panelState != desiredState) {
            if (panelGuideline != null && mainPanel != null && detailPanel != null) {
                mainPanel.setVisibility(View.GONE);
                detailPanel.setVisibility(View.VISIBLE);
                panelGuideline.setGuidelinePercent(0F);
                panelState = desiredState;
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a type code to a tag and then to a new fragment instance, replaces the content of the
     * matching panel, and records the type as the worker's mode. ABOUT_FRAGMENT and unknown codes
     * have no tag, so nothing happens and mode is unchanged. The bundle becomes the fragment's
     * arguments and may be null. Panel visibility is left to the caller.
     */
    public final void openFragment(int type, boolean addToBackStack, Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = null;
        switch (type) {
            case BASE_FRAGMENT:
                tag = MAIN_FRAGMENT_TAG;
                break;
            case WEBVIEWER_FRAGMENT:
                tag = WEBVIEWER_FRAGMENT_TAG;
                break;
            case NOTIFICATIONS_FRAGMENT:
                tag = NOTIFICATIONS_FRAGMENT_TAG;
                break;
            case CMES_FRAGMENT:
                tag = CMES_FRAGMENT_TAG;
                break;
            case CMES_ANALYSIS_FRAGMENT:
                tag = CMES_ANALYSIS_FRAGMENT_TAG;
                break;
            case GSTS_FRAGMENT:
                tag = GSTS_FRAGMENT_TAG;
                break;
            case IPSS_FRAGMENT:
                tag = IPSS_FRAGMENT_TAG;
                break;
            case HSSS_FRAGMENT:
                tag = HSSS_FRAGMENT_TAG;
                break;
            case MPCS_FRAGMENT:
                tag = MPCS_FRAGMENT_TAG;
                break;
            case FLRS_FRAGMENT:
                tag = FLRS_FRAGMENT_TAG;
                break;
            case RBES_FRAGMENT:
                tag = RBES_FRAGMENT_TAG;
                break;
            case SEPS_FRAGMENT:
                tag = SEPS_FRAGMENT_TAG;
                break;
            case PREFS_FRAGMENT:
                tag = REPORTER_PREFS_FRAGMENT_TAG;
                break;
            default:
                break;
        }
        if (tag != null) {
            Fragment fragment = null;
            switch (type) {
                case BASE_FRAGMENT:
                    fragment = new DetailHost();
                    break;
                case WEBVIEWER_FRAGMENT:
                    fragment = new WebViewerFragment();
                    break;
                case NOTIFICATIONS_FRAGMENT:
                    fragment = new NotificationsFragment();
                    break;
                case CMES_FRAGMENT:
                    fragment = new ReportListAdapter();
                    break;
                case CMES_ANALYSIS_FRAGMENT:
                    fragment = new AnalysisListFragment();
                    break;
                case GSTS_FRAGMENT:
                    fragment = new GstsFragment();
                    break;
                case IPSS_FRAGMENT:
                    fragment = new SimpleHost();
                    break;
                case HSSS_FRAGMENT:
                    fragment = new CompactHost();
                    break;
                case MPCS_FRAGMENT:
                    fragment = new ButtonListHost();
                    break;
                case FLRS_FRAGMENT:
                    fragment = new ListHost();
                    break;
                case RBES_FRAGMENT:
                    fragment = new RbesFragment();
                    break;
                case SEPS_FRAGMENT:
                    fragment = new AlertHost();
                    break;
                case PREFS_FRAGMENT:
                    fragment = new ReporterSettingsFragment();
                    break;
                default:
                    break;
            }
            if (fragment != null) {
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                {
                    // Custom enter and exit animations play when a fragment is added. The pop
                    // animations are 0, so popping back plays none.
                    int animationIn = R.anim.default_open_enter;
                    int animationOut = R.anim.default_open_exit;
                    fragmentTransaction.setCustomAnimations(animationIn, animationOut, 0, 0);
                }
                int containerViewId;
                // Only the main list goes into the main panel. Every other type, including
                // settings and web pages, replaces the detail panel's content.
                if (type == BASE_FRAGMENT) {
                    containerViewId = R.id.mainPanel;
                } else {
                    containerViewId = R.id.detailPanel;
                }
                if (containerViewId == 0) {
                    throw new IllegalArgumentException("Must use non-zero containerViewId");
                }
                // operation 2 replaces the fragment in the container
                fragmentTransaction.replace(containerViewId, fragment, tag);
                fragmentTransaction.setReorderingAllowed(true);
                if (addToBackStack) {
                    fragmentTransaction.addToBackStack(null);
                }
                // commit only schedules the transaction, so right after this call the fragment
                // list may not yet include the new fragment. The mode is updated at once
                // regardless.
                fragmentTransaction.commit();
                if (hiddenFragment != null) {
                    hiddenFragment.mode = type;
                }
            } // no else
        } // no else
    }

    /**
     * Opens the section named by a launch type code. Codes 6, 7 and 9 to 15 are handled; anything
     * else, including 8 for the analysis list, opens nothing.
     */
    public final void openSectionById(int id) {
        switch(id) {
            case EXTRA_NOTIFICATIONS:
                openFragment(NOTIFICATIONS_FRAGMENT, false, null);
                break;
            case EXTRA_CMES:
                openFragment(CMES_FRAGMENT, false, null);
                break;
            case EXTRA_GSTS:
                openFragment(GSTS_FRAGMENT, false, null);
                break;
            case EXTRA_IPSS:
                openFragment(IPSS_FRAGMENT, false, null);
                break;
            case EXTRA_HSSS:
                openFragment(HSSS_FRAGMENT, false, null);
                break;
            case EXTRA_MPCS:
                openFragment(MPCS_FRAGMENT, false, null);
                break;
            case EXTRA_FLRS:
                openFragment(FLRS_FRAGMENT, false, null);
                break;
            case EXTRA_RBES:
                openFragment(RBES_FRAGMENT, false, null);
                break;
            case EXTRA_SEPS:
                openFragment(SEPS_FRAGMENT, false, null);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the section fragment for an activity id and passes the whole id to it under
     * activityId. Ids that are null, empty, shorter than 23 characters, or carry an unknown code
     * open nothing. For example, if characters 20 to 22 read gst, upper-casing gives GST and
     * GSTS_FRAGMENT, 9, is opened. Panel visibility is not changed here.
     */
    public final void openActivityById(String id) {
        int fragmentType = -1;
        {
            if (id != null && !id.isEmpty()) {
                if (id.length() >= 23) {
                    // characters 20 to 22 of the activity id name its type
                    String specifier = id.substring(20, 23).toUpperCase();
                    switch (specifier) {
                        case "CME":
                            fragmentType = CMES_FRAGMENT;
                            break;
                        case "GST":
                            fragmentType = GSTS_FRAGMENT;
                            break;
                        case "IPS":
                            fragmentType = IPSS_FRAGMENT;
                            break;
                        case "HSS":
                            fragmentType = HSSS_FRAGMENT;
                            break;
                        case "MPC":
                            fragmentType = MPCS_FRAGMENT;
                            break;
                        case "FLR":
                            fragmentType = FLRS_FRAGMENT;
                            break;
                        case "RBE":
                            fragmentType = RBES_FRAGMENT;
                            break;
                        case "SEP":
                            fragmentType = SEPS_FRAGMENT;
                            break;
                        default:
                            break;
                    }
                } // no else
            } // no else
        }
        if (fragmentType >= 0) {
            Bundle args = new Bundle();
            args.putString(ACTIVITY_ID_KEY, id);
            openFragment(fragmentType, false, args);
        } // no else
    }

    /**
     * Sends text through the system share chooser. Nothing happens when the text is null or empty,
     * or when no installed app accepts plain-text sends. The subject is added only when it is
     * non-empty.
     */
    public final void shareText(String subject, String text) {
        if (text != null && !text.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (subject != null && !subject.isEmpty()) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (intent.resolveActivity(getPackageManager()) != null) {
                Resources resources = this.getResources();
                String actionText = resources.getString(R.string.app_action_share);
                startActivity(Intent.createChooser(intent, actionText));
            } // no else
        } // no else
    }

    /**
     * Keeps the main list's entry for the open page in view, but only while both panels show. It
     * takes the top page's type code, finds the feed item whose id equals it, and scrolls only
     * when that position lies outside the visible range. For example, with items 2 to 6 visible, a
     * match at 9 scrolls to 9 while a match at 4 does nothing.
     */
    public final void scrollToSelected() {
        if (panelState == PANEL_STATE_BOTH) {
            DetailSection mainFeedController = getFeedController();
            if (mainFeedController != null) {
                int currentSection = getCurrentPageId();
                if (currentSection > -1) {
                    // The search needs a feed whose owner is attached and that holds at least one
                    // item; otherwise nothing scrolls.
                    if (mainFeedController.owner != null && mainFeedController.owner.isAdded() && mainFeedController.getCount() > 0) {
                        FragmentActivity hostActivity = mainFeedController.owner.getActivity();
                        if (hostActivity != null) {
                            DetailHost mainFragment = (DetailHost) hostActivity.getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
                            if (mainFragment != null) {
                                int sectionPosition;
                                // The item search runs under the feed's lock, so it cannot see the
                                // list change partway through from code holding the same lock. The
                                // scroll itself happens after the lock is released.
                                synchronized (mainFeedController.lock) {
                                    sectionPosition = -1;
                                    if (mainFeedController.items != null) {
                                        for (int index = 0; index < mainFeedController.items.size(); index++) {
                                            if (((DetailItem) mainFeedController.items.get(index)).id == currentSection) {
                                                sectionPosition = index;
                                                break;
                                            }
                                        }
                                    } // no else
                                }
                                if (sectionPosition >= 0) {
                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mainFragment.recyclerView.getLayoutManager();
                                    // With no layout manager both bounds stay -1, so any found
                                    // position counts as off-screen and is scrolled to.
                                    int firstVisibleItemPosition = -1;
                                    if (linearLayoutManager != null) {
                                        firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                                    } // no else
                                    int lastVisibleItemPosition = -1;
                                    {
                                        linearLayoutManager = (LinearLayoutManager) mainFragment.recyclerView.getLayoutManager();
                                        if (linearLayoutManager != null) {
                                            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                                        } // no else
                                    }
                                    if (sectionPosition < firstVisibleItemPosition || sectionPosition > lastVisibleItemPosition) {
                                        RecyclerView recyclerView = mainFragment.recyclerView;
                                        if (recyclerView != null) {
                                            recyclerView.scrollToPosition(sectionPosition);
                                        } // no else
                                    } // no else
                                } // no else
                            } // no else
                        } // no else
                    } // no else
                } // no else
            } // no else
        } // no else
    }

    /**
     * Reads a string from the default preferences, the same store onStart fills with section
     * defaults. defaultValue is returned when the key is absent.
     */
    public final String getStringPreference(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, defaultValue);
    }

    /**
     * Does nothing when there is no action bar, for example before onCreate installs the toolbar.
     * onBackPressed passes null here.
     */
    public final void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } // no else
    }

    /**
     * Inflates the main menu and turns on dividers between its item groups; MenuCompat makes the
     * call harmless on platforms without that feature.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuCompat.setGroupDividerEnabled(menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each settings or web item opens its content and forces the detail panel alone with
     * showFullDetail, even on a wide screen. A later updatePanelLayout, for example on resume,
     * shows both panels again for a web page on a wide screen, while the preferences stay full
     * width because mode 3 is special-cased. The about item shows a dialog instead, home acts as
     * back, and unhandled items go to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        final Resources resources = this.getResources();
        if (itemId == R.id.action_prefs) {
            openFragment(PREFS_FRAGMENT, false, null);
            showFullDetail();
            return true;
        } else if (itemId == R.id.action_eula) {
            String title = resources.getString(R.string.app_eula_title);
            Bundle args = new Bundle();
            args.putString(WEBVIEW_URI_KEY, WEBVIEW_EULA);
            args.putString(WEBVIEW_TITLE_KEY, title);
            openFragment(WEBVIEWER_FRAGMENT, false, args);
            showFullDetail();
            return true;
        } else if (itemId == R.id.action_attributions) {
            final String title = resources.getString(R.string.app_attributions_title);
            final Bundle args  = new Bundle();
            args.putString(WEBVIEW_URI_KEY, WEBVIEW_ATTRIBUTIONS);
            args.putString(WEBVIEW_TITLE_KEY, title);
            openFragment(WEBVIEWER_FRAGMENT, false, args);
            showFullDetail();
            return true;
        } else if (itemId == R.id.action_showsettings) {
            // Builds an HTML page styled with the default text color: its alpha over 255 becomes
            // the CSS opacity and its low 24 bits the hex color. For example, 0x80FF0000 gives
            // opacity 0.5019608 and color #FF0000. The page goes to the web viewer Base64-encoded
            // without padding under the data key, not as a URI.
            int color = ReporterApplication.defaultTextColor;
            String message = "<html><body style='" + "margin:0; padding:8px; font-family:sans-serif; opacity:"
                    + Color.alpha(color) / 255.0F + "; color:" + String.format("#%06X", color & 0xffffff) + "'>";
            message = message + "<p>" + resources.getString(R.string.app_settings_text_first) + "</p>";
            message = message + "<p>" + resources.getString(R.string.app_settings_text_second) + "</p>";
            // getBytes uses the platform default charset, which is UTF-8 on Android, so non-ASCII
            // text in the strings is encoded that way.
            final String uri = Base64.encodeToString((message + "</body></html>").getBytes(), Base64.NO_PADDING);
            final String title = resources.getString(R.string.app_settings_title);
            final Bundle args  = new Bundle();
            args.putString(WEBVIEW_URI_DATA_KEY, uri);
            args.putString(WEBVIEW_TITLE_KEY, title);
            openFragment(WEBVIEWER_FRAGMENT, false, args);
            showFullDetail();
            return true;
        } else if (itemId == R.id.action_about) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (resources != null) {
                AboutFragment dialog = new AboutFragment();
                StringBuilder versionBuilder = new StringBuilder().append(resources.getString(R.string.app_version_label)).append(" ");
                String versionName = "";
                try {
                    PackageManager packageManager = this.getPackageManager();
                    String packageName = this.getPackageName();
                    if (packageManager != null && packageName != null) {
                        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                        if (packageInfo != null) {
                            versionName = packageInfo.versionName;
                        }
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                    boolean activityStarted = ReporterApplication.activityStarted;
                }
                dialog.versionText = versionBuilder.append(versionName).toString();
                dialog.copyrightText = resources.getString(R.string.app_copyright) + " " + Calendar.getInstance().get(Calendar.YEAR) +
                        " " + resources.getString(R.string.app_slogan) + " " + resources.getString(R.string.app_author);
                dialog.show(fragmentManager, REPORTER_ABOUT_FRAGMENT_TAG);
            } // no else
            return true;
        } else if (itemId == android.R.id.home) {
            // Up in the action bar behaves exactly like the system back action.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When only the main panel shows, the default back handling runs. Otherwise, an empty back
     * stack returns to the main panel, resets mode to the main list, clears the title and calls
     * select(-1) on the feed. A non-empty stack is popped and the list rescrolled. Every
     * openFragment call in this class passes false for the back stack, so from the detail or
     * side-by-side state back usually lands on the main panel first.
     */
    @Override
    public final void onBackPressed() {
        if (panelState == PANEL_STATE_A) {
            super.onBackPressed();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                showMainPanel();
                if (hiddenFragment != null) {
                    hiddenFragment.mode = BASE_FRAGMENT;
                }
                // The title is cleared only if showMainPanel actually reached the main-only state.
                // If a panel view were missing, panelState would stay as it was and the title
                // would be kept.
                final DetailHost mainFragment = (DetailHost) fragmentManager.findFragmentByTag(MAIN_FRAGMENT_TAG);
                if (mainFragment != null) {
                    // actionbar title
                    final ReporterMainActivity mainActivity = (ReporterMainActivity) mainFragment.getActivity();
                    if (mainActivity != null) {
                        if (mainActivity.panelState == PANEL_STATE_A) {
                            mainActivity.setActionBarTitle(null);
                        } // no else
                    } // no else
                } // no else
                DetailSection mainFeedController = getFeedController();
                if (mainFeedController != null) {
                    // -1 is the same value this class uses elsewhere for no page.
                    mainFeedController.select(-1);
                } // no else
            } else {
                super.onBackPressed();
                // After the pop the top page may be a different section, so the list is scrolled
                // to keep its entry visible while both panels show.
                scrollToSelected();
            }
        }
    }
}

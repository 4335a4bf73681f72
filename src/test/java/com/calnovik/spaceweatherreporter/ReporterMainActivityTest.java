/*
 * Starts ReporterMainActivity through Robolectric's ActivityController and checks the app's shell.
 * It covers which panels show, which pages the options menu opens, and how back returns to the
 * list. It also covers the one-time permission request, opening sections from an intent, an
 * activity id or a section id, worker broadcasts reaching the feed controller, and settings
 * changes rescheduling unique work. Each test drives the main looper by hand after every action.
 * The controller is kept in a field so that later steps can pause, recreate or destroy the same
 * activity.
 */
package com.calnovik.spaceweatherreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.analysis.ReportDataSet;
import app.notifications.NotificationsFragment;
import app.obdalix.ui.GstsFragment;
import app.ui.ReporterSettingsFragment;
import app.ui.WebViewerFragment;
import core.AboutFragment;
import feed.DetailHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The app's shell from its own start: panels, menu pages, back, permission, deep link, settings scheduling. */
@RunWith(RobolectricTestRunner.class)
public class ReporterMainActivityTest {
    /**
     * Local broadcast action for the GSTS section; the tests send it directly in place of a
     * running worker.
     */
    private static final String GSTS_ACTION = "com.calnovik.spaceweatherreporter.gsts.WORKER_INTENT";

    /**
     * Set by start, so a test can later move that same activity through pause, resume, recreate or
     * destroy.
     */
    private ActivityController<ReporterMainActivity> controller;

    /**
     * On a phone the manifest's startup provider initializes WorkManager; Robolectric creates no provider and keeps
     * statics from test to test, so each test gets a fresh one. Offline, so that no fetch runs.
     */
    @Before
    public void startWorkManagerOffline() {
        Context context = RuntimeEnvironment.getApplication();
        TestDevice.offlineWithWorkManager(context);
    }

    /**
     * Creates, starts and resumes the activity (a null intent means no launch intent), then drains
     * the main looper so that posted fragment transactions have run before any assertion.
     */
    private ReporterMainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(ReporterMainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment in the detail panel, or null when none has been added.
     */
    private static Fragment detail(ReporterMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.detailPanel);
    }

    private static int visibility(ReporterMainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startShowsTheMainListAlone() {
        ReporterMainActivity activity = start(null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainPanel) instanceof DetailHost);
        assertEquals(View.VISIBLE, visibility(activity, R.id.mainPanel));
        assertEquals(View.GONE, visibility(activity, R.id.detailPanel));
        assertEquals(0, activity.getCurrentPageId());
    }

    @Test
    public void menuOpensEachPageFullWidthAndBackReturnsToTheList() {
        ReporterMainActivity activity = start(null);
        // Each entry holds the menu item, the fragment class it must place in the detail panel,
        // and the string resource the action bar title must then show.
        Object[][] pages = {
                {R.id.action_prefs, ReporterSettingsFragment.class, R.string.preferenceScreenTitle},
                {R.id.action_eula, WebViewerFragment.class, R.string.app_eula_title},
                {R.id.action_attributions, WebViewerFragment.class, R.string.app_attributions_title},
                {R.id.action_showsettings, WebViewerFragment.class, R.string.app_settings_title}};
        for (Object[] page : pages) {
            assertTrue(shadowOf(activity).clickMenuItem((Integer) page[0]));
            idle();
            assertTrue(((Class<?>) page[1]).isInstance(detail(activity)));
            // On the default narrow screen, a page replaces the list instead of sitting beside it.
            assertEquals(View.GONE, visibility(activity, R.id.mainPanel));
            assertEquals(View.VISIBLE, visibility(activity, R.id.detailPanel));
            assertEquals(activity.getString((Integer) page[2]), activity.getSupportActionBar().getTitle());

            // Back must bring the list back alone and reset hiddenFragment.mode to 0 before the
            // next page is tried.
            activity.onBackPressed();
            idle();
            assertEquals(View.VISIBLE, visibility(activity, R.id.mainPanel));
            assertEquals(View.GONE, visibility(activity, R.id.detailPanel));
            assertEquals(0, activity.hiddenFragment.mode);
        }
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_eula));
        idle();
        // The licence page is loaded from the app's assets by URL. The settings page is passed as
        // a Base64 data payload, which is decoded here so its text can be checked.
        assertEquals("file:///android_asset/eula.html", detail(activity).getArguments().getString("url"));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_showsettings));
        idle();
        String page = new String(Base64.decode(detail(activity).getArguments().getString("datauri"), Base64.DEFAULT));
        assertTrue(page.contains(activity.getString(R.string.app_settings_text_first)));
        // No part of the generated settings page may be left at zero opacity.
        assertFalse(page.contains("opacity:0.0;"));

        // About opens as a dialog fragment, found by its tag rather than in the detail panel.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_about));
        idle();
        AboutFragment about = (AboutFragment) activity.getSupportFragmentManager().findFragmentByTag("ReporterAboutFragment");
        assertEquals("Version 1.0", about.versionText);
        assertTrue(about.getDialog().isShowing());
    }

    @Test
    public void onlyTheFirstStartAsksForTheNotificationPermission() {
        ReporterMainActivity first = start(null);
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        // The first start must request the notification permission with code 22 and show the
        // explanatory toast.
        assertEquals(22, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        assertTrue(ShadowToast.showedToast(first.getString(R.string.app_permission_request)));
        // Coming back after the answer asks no more.
        controller.pause().resume();
        idle();
        // The same request object is still the last one, and only one toast has been shown, so
        // resuming after the answer asked nothing new.
        assertEquals(request, shadowOf(first).getLastRequestedPermission());
        assertEquals(1, ShadowToast.shownToastCount());
        // The first activity is destroyed before a second one starts. Whatever stops a second
        // request therefore has to outlive the activity.
        controller.pause().stop().destroy();

        ReporterMainActivity second = start(null);
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    @Config(qualifiers = "w1000dp-h600dp-land")
    public void aNotificationOpensItsSectionBesideTheListOnAWideScreen() {
        // Extras as a notification delivers them. Type 9 selects the GSTS section, which the
        // activity opens as part of its launch.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("id", 123454321).putExtra("type", 9);
        ReporterMainActivity activity = start(intent.setClassName("com.calnovik.spaceweatherreporter",
                ReporterMainActivity.class.getName()));
        // The 1000dp landscape configuration makes the activity pick its wide layout, where list
        // and detail are both visible.
        assertTrue(activity.isWideLayout);
        assertTrue(detail(activity) instanceof GstsFragment);
        assertEquals(View.VISIBLE, visibility(activity, R.id.mainPanel));
        assertEquals(View.VISIBLE, visibility(activity, R.id.detailPanel));
        // On the wide layout, the guideline between the panels sits at 0.33, within a tolerance of
        // 0.001.
        assertEquals(0.33f, ((ConstraintLayout.LayoutParams) activity.panelGuideline.getLayoutParams()).guidePercent, 0.001f);
        assertEquals(9, activity.getCurrentPageId());
    }

    @Test
    public void anActivityIdOpensItsSectionAndThePageIdFollows() {
        ReporterMainActivity activity = start(null);
        // A full GST activity id opens the GSTS section and passes the id on as the activityId
        // argument. The bare code GST below is enough to choose the section as well.
        activity.openActivityById("2024-05-01T12:00:00-GST-001");
        idle();
        assertTrue(detail(activity) instanceof GstsFragment);
        assertEquals("2024-05-01T12:00:00-GST-001", detail(activity).getArguments().getString("activityId"));

        activity.openActivityById("GST");
        idle();
        assertTrue(detail(activity) instanceof GstsFragment);

        // Opening by section id also sets the current page id to that id, here 6 for
        // notifications.
        activity.openSectionById(6);
        idle();
        assertTrue(detail(activity) instanceof NotificationsFragment);
        assertEquals(6, activity.getCurrentPageId());
    }

    @Test
    public void aWorkerBroadcastReachesItsSectionHolder() {
        ReporterMainActivity activity = start(null);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // A start broadcast with type 9 sets the feed controller's flag9, and a finish broadcast
        // clears it again.
        broadcasts.sendBroadcast(new Intent(GSTS_ACTION).putExtra("downloadStarted", true).putExtra("type", 9));
        idle();
        assertTrue(activity.getFeedController().flag9);
        broadcasts.sendBroadcast(new Intent(GSTS_ACTION).putExtra("downloadStarted", false).putExtra("new", 0));
        idle();
        assertFalse(activity.getFeedController().flag9);

        // After a rotation the retained holders hear each broadcast once, as before it. The count before is the
        // reference, since the broadcast manager is shared with the holders of earlier tests.
        Intent result = new Intent(GSTS_ACTION).putExtra("downloadStarted", false).putExtra("new", 3);
        // The toast counter is reset before each send, so both counts cover exactly one broadcast.
        // A holder registered twice after recreate would push the second count above the first.
        ShadowToast.reset();
        broadcasts.sendBroadcast(result);
        idle();
        int toasts = ShadowToast.shownToastCount();
        // recreate tears down the activity and builds a new one, as a configuration change does.
        controller.recreate();
        idle();
        ShadowToast.reset();
        broadcasts.sendBroadcast(result);
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void changingAnUpdateModeInSettingsReschedulesThatSection() throws Exception {
        ReporterMainActivity activity = start(null);
        // Both holders' database threads must answer first, because the start schedules work from
        // there; only then is CmesWorker pending.
        settle(activity.getPanelB());
        settle(activity.getPanelD0());
        assertTrue(hasPendingWork(activity, "CmesWorker"));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_prefs));
        idle();
        ReporterSettingsFragment settings = (ReporterSettingsFragment) detail(activity);
        ListPreference mode = settings.findPreference(activity.getString(R.string.settings_cmes_permission_key));

        // The off mode must cancel only the CMES work, show the mode12_off summary, and leave the
        // GSTS work pending.
        mode.setValue(activity.getString(R.string.mode02_off));
        idle();
        assertEquals(activity.getString(R.string.mode12_off), mode.getSummary());
        assertFalse(hasPendingWork(activity, "CmesWorker"));
        assertTrue(hasPendingWork(activity, "GstsWorker"));

        // Setting the value 6 must bring the CMES work back and show the mode14_adventuresome
        // summary.
        mode.setValue("6");
        idle();
        assertEquals(activity.getString(R.string.mode14_adventuresome), mode.getSummary());
        assertTrue(hasPendingWork(activity, "CmesWorker"));

        // Once the screen has left the foreground it no longer acts on changes.
        controller.pause();
        // The preference is written directly, and commit makes the write synchronous. The CMES
        // work then staying pending shows that the paused activity did not act on the change.
        mode.getSharedPreferences().edit().putString(mode.getKey(), activity.getString(R.string.mode02_off)).commit();
        idle();
        assertTrue(hasPendingWork(activity, "CmesWorker"));
    }

    /** Lets a section's database thread answer the start's request, as the app's start schedules from there. */
    private static void settle(ReportDataSet holder) {
        // The holder's own looper is drained first so that its reply gets posted; the main looper
        // then runs that reply.
        shadowOf(holder.refreshCallback.getLooper()).idle();
        idle();
    }

    private static boolean hasPendingWork(ReporterMainActivity activity, String name) throws Exception {
        // get blocks until WorkManager answers. Succeeded, failed and cancelled are the finished
        // states, so any other state counts as pending.
        List<WorkInfo> infos = WorkManager.getInstance(activity).getWorkInfosForUniqueWork(name).get();
        for (WorkInfo info : infos) {
            if (!info.getState().isFinished()) {
                return true;
            }
        }
        return false;
    }
}

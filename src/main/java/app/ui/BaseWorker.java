/*
 * Base class for a worker that a WorkerFragment owns. It keeps a string value with a dirty flag
 * under its own lock, and it answers the messages the fragment's handler passes to it. Through
 * owner it reaches the activity to post messages, set feed flags and show toasts. handleCommand
 * sends message codes 200 to 202 to matchesId, then to isReady, processIndex or hasPending.
 * setFlag posts code 201, so a later handleCommand call reaches processIndex. refreshData chooses
 * among refresh, onSecondary and onOtherState by comparing getState with integers read from string
 * resources.
 */
package app.ui;

import app.timer.FetchResultReceiver;

import app.feed.DetailSection;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.widget.Toast;

import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class BaseWorker {
    /**
     * Built around this worker. WorkerFragment registers a data-set worker's resultReceiver for
     * that worker's own action in onAttach and unregisters it in onDestroy.
     */
    public final FetchResultReceiver resultReceiver = new FetchResultReceiver(this);
    /**
     * setValue updates value and dirty together while holding this lock. A reader needs the same
     * lock to see the two as one consistent pair.
     */
    public final Object lock = new Object();
    public boolean dirty = false;
    public String value = "";
    /**
     * May be null. getResString, setFlag, refreshTimestamp, showToast, showToastText and
     * resetFlags check it first and then do nothing, or return null in the case of getResString.
     */
    public final WorkerFragment owner;

    public BaseWorker(WorkerFragment owner) {
        this.owner = owner;
    }

    /**
     * The zone has no effect on the result. getTimeInMillis counts milliseconds since the epoch,
     * which are the same in every zone.
     */
    public static long utcNowMillis() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(tz);
        return calendar.getTimeInMillis();
    }

    public void refresh() {
    }

    // Stores the new value and marks the worker dirty when it differs from the previous one.
    public final void setValue(String newValue) {
        synchronized (this.lock) {
            // Null and empty count as the same absent value. Examples: "" then "A" gives dirty
            // true; "A" then "A" gives false; "A" then null gives true and stores null; null then
            // "" gives false.
            if (newValue == null || newValue.isEmpty()) {
                this.dirty = (this.value != null && !this.value.isEmpty());
            } else {
                if (this.value == null || this.value.isEmpty() ||!this.value.equals(newValue)) {
                    this.dirty = true;
                } else {
                    this.dirty = false;
                }
            }

            this.value = newValue;
        }
    }

    public void onChanged(int param) {
    }

    public abstract boolean matchesId(int param);

    public abstract boolean isReady();

    /**
     * Called only for code 201, and only after matchesId accepted msg.arg1. It gets msg.arg2,
     * which setFlag fills with its argument.
     */
    public abstract boolean processIndex(int param);

    public void onUpdated(boolean param) {
    }

    public int getState() {
        return 0;
    }

    /**
     * Called by refreshData when getState equals the second resource integer. refreshData receives
     * param from its caller, and reload always passes true.
     */
    public void onSecondary(boolean param) {
    }

    public void onOtherState(int state, boolean param) {
    }

    public boolean hasPending() {
        return false;
    }

    /**
     * Example: getState returns its default 0 and the first resource string is empty, or owner is
     * null. expectedState is then 0, so refresh runs and param goes unused. A non-numeric resource
     * string makes Integer.parseInt throw NumberFormatException.
     */
    public final void refreshData(boolean param) {
        int state = this.getState();
        String res0 = this.getResString(2131689602);
        int expectedState;
        if (res0 != null && !res0.isEmpty()) {
            expectedState = Integer.parseInt(res0);
        } else {
            expectedState = 0;
        }

        if (state == expectedState) {
            this.refresh();
        } else {
            res0 = this.getResString(2131689603);
            if (res0 != null && !res0.isEmpty()) {
                expectedState = Integer.parseInt(res0);
            } else {
                expectedState = 0;
            }

            if (state == expectedState) {
                this.onSecondary(param);
            } else {
                this.onOtherState(state, param);
            }
        }

    }

    /**
     * Integer.parseInt throws NumberFormatException when the string is null, as it is while owner
     * is null, or not numeric. A subclass changes the source by overriding getSettingString.
     */
    public final int getDefaultPeriod() {
        String settingString = this.getSettingString();
        return Integer.parseInt(settingString);
    }

    public String getSettingString() {
        return this.getResString(2131689596);
    }

    public final int getDefaultLevel() {
        String resString = this.getResString(2131689683);
        return Integer.parseInt(resString);
    }

    public final String getResString(int resId) {
        if (this.owner != null) {
            Resources resources = this.owner.getResources();
            return resources.getString(resId);
        } else {
            return null;
        }
    }

    public final boolean isActive(int param) {
        int level = this.getLevel(param);
        return level > 0;
    }

    public int getLevel(int param) {
        return 0;
    }

    /**
     * A true result tells WorkerFragment.handleMessage to stop offering the message to later
     * workers. Example: setFlag(3) posts what 201, arg1 0 and arg2 3, so each worker in turn runs
     * matchesId(0) and, if that holds, processIndex(3). Codes other than 200 to 202 give false.
     */
    public final boolean handleCommand(Message msg) {
        boolean matchedID;
        switch (msg.what) {
            case 200:
                matchedID = this.matchesId(msg.arg1);
                if (matchedID && this.isReady()) {
                    return true;
                }
                return false;
            case 201:
                matchedID = this.matchesId(msg.arg1);
                if (matchedID) {
                    matchedID = this.processIndex(msg.arg2);
                } else {
                    matchedID = false;
                }

                if (matchedID) {
                    return true;
                }
                return false;
            case 202:
                matchedID = this.matchesId(msg.arg1);
                if (matchedID && this.hasPending()) {
                    return true;
                }
                return false;
            default:
                matchedID = false;
        }

        return matchedID;
    }

    // Posts a 201 message carrying the index to the worker fragment's handler.
    public final void setFlag(int param) {
        if (this.owner != null) {
            ReporterMainActivity activity = (ReporterMainActivity) this.owner.getActivity();
            if (activity != null) {
                WorkerFragment workerFragment = activity.hiddenFragment;
                if (workerFragment != null) {
                    // Sent as msg.obj; handleCommand never reads it. The message is handled on the
                    // main looper the fragment's handler was built on, whatever thread posts it.
                    Integer token = 0;
                    if (workerFragment.handler != null && workerFragment.isAdded()) {
                        Message msg = workerFragment.handler.obtainMessage(201, 0, param, token);
                        workerFragment.handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * refresh always runs first; refreshData runs it a second time when the state matches the
     * first resource value.
     */
    public final void reload() {
        this.refresh();
        this.refreshData(true);
    }

    /**
     * Under the controller's lock, codes 6, 7 and 9 to 15 each set one flag; 8 and any other code
     * change nothing. WorkerFragment.onAttach starts these flags false on the DetailSection it
     * creates.
     */
    public final void refreshTimestamp(int param, boolean value) {
        if (this.owner != null) {
            ReporterMainActivity activity = (ReporterMainActivity) this.owner.getActivity();
            if (activity != null) {
                DetailSection feedController = activity.getFeedController();
                if (feedController != null) {
                    synchronized (feedController.lock) {
                        switch (param) {
                            case 6:
                                feedController.flag6 = value;
                                break;
                            case 7:
                                feedController.flag7 = value;
                                break;
                            case 8:
                            default:
                                break;
                            case 9:
                                feedController.flag9 = value;
                                break;
                            case 10:
                                feedController.flag10 = value;
                                break;
                            case 11:
                                feedController.flag11 = value;
                                break;
                            case 12:
                                feedController.flag12 = value;
                                break;
                            case 13:
                                feedController.flag13 = value;
                                break;
                            case 14:
                                feedController.flag14 = value;
                                break;
                            case 15:
                                feedController.flag15 = value;
                        }
                    }
                }
            }
        }

    }

    public final void showToast(int resId) {
        if (this.owner != null) {
            Context context = this.owner.getActivity();
            Resources res = this.owner.getResources();
            String msg = res.getString(resId);
            // 0 is Toast.LENGTH_SHORT; showToastText uses the same duration.
            int duration = 0;
            Toast.makeText(context, msg, duration).show();
        }
    }

    public final void showToastText(String msg) {
        if (this.owner != null) {
            Context context = this.owner.getActivity();
            Toast.makeText(context, msg, 0).show();
        }
    }

    /**
     * Passes -1 to the feed controller's onChanged. Nothing happens when owner, activity or
     * controller is missing.
     */
    public final void resetFlags() {
        if (this.owner != null) {
            ReporterMainActivity activity = (ReporterMainActivity) this.owner.getActivity();
            if (activity != null) {
                DetailSection feedController = activity.getFeedController();
                if (feedController != null) {
                    int param = -1;
                    feedController.onChanged(param);
                }
            }
        }

    }
}

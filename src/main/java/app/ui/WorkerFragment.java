/*
 * A retained fragment that owns the workers: one DetailSection, one CmesDataSource and nine
 * ReportDataSet instances. It ties their lifetime to the fragment callbacks. onAttach creates any
 * worker still missing, gives each its own SyncWorkerThread, and registers each data set's
 * receiver for its own broadcast action. onCreate, which follows onAttach, then sends code 303 to
 * the nine data-set threads. While attached, handleMessage takes main-looper messages, such as the
 * 201 messages BaseWorker.setFlag posts, and offers each to the workers in a fixed order until one
 * accepts it. onDestroy stops and joins the threads, unregisters the receivers and drops the
 * handler.
 */
package app.ui;

import app.analysis.CmesDataSource;
import app.analysis.ReportDataSet;
import app.analysis.SyncWorkerThread;

import app.host.AdapterHost;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calnovik.spaceweatherreporter.ReporterApplication;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.feed.DetailSection;

import java.util.ArrayList;

public class WorkerFragment extends AdapterHost
        implements Handler.Callback {

    /**
     * Built in onAttach on the activity's main looper with this fragment as callback. It stays
     * null before attach, when the activity is null, and after onDestroy; BaseWorker.setFlag
     * posts nothing while it is null.
     */
    public Handler handler = null;

    /**
     * Like every worker field, it is created in onAttach only while null, so a retained instance
     * attached again keeps the same worker, its items and its thread.
     */
    public DetailSection dataWorker = null;

    /**
     * The nine ReportDataSet fields differ only in the constructor code, the broadcast action, and
     * the thread name and code. Each has its own receiver registration and its own thread, held in
     * refreshCallback.
     */
    public ReportDataSet notificationsWorker = null;

    public ReportDataSet cmesWorker = null;

    /**
     * Unlike the data sets, this worker registers no receiver and gets no 303 message. Its thread
     * is held in listener rather than refreshCallback.
     */
    public CmesDataSource cmesAnalysisWorker = null;

    public ReportDataSet gstsWorker = null;

    public ReportDataSet ipssWorker = null;

    public ReportDataSet hsssWorker = null;

    public ReportDataSet mpcsWorker = null;

    public ReportDataSet flrsWorker = null;

    public ReportDataSet rbesWorker = null;

    public ReportDataSet sepsWorker = null;

    public int mode = -1;

    /**
     * The order is fixed: dataWorker, notificationsWorker, cmesWorker, cmesAnalysisWorker, then
     * the gsts, ipss, hsss, mpcs, flrs, rbes and seps workers. The first handleCommand that
     * returns true ends the chain, so the earlier worker wins when two accept the same arg1. A
     * null field is skipped. A false result lets Handler fall back to its own handleMessage, which
     * a plain Handler leaves empty.
     */
    @Override
    public final boolean handleMessage(final Message msg) {
        boolean handled = false;

        if (this.dataWorker != null) {
            handled = this.dataWorker.handleCommand(msg);
        }
        if (!handled && this.notificationsWorker != null) {
            handled = this.notificationsWorker.handleCommand(msg);
        }
        if (!handled && this.cmesWorker != null) {
            handled = this.cmesWorker.handleCommand(msg);
        }
        if (!handled && this.cmesAnalysisWorker != null) {
            handled = this.cmesAnalysisWorker.handleCommand(msg);
        }
        if (!handled && this.gstsWorker != null) {
            handled = this.gstsWorker.handleCommand(msg);
        }
        if (!handled && this.ipssWorker != null) {
            handled = this.ipssWorker.handleCommand(msg);
        }
        if (!handled && this.hsssWorker != null) {
            handled = this.hsssWorker.handleCommand(msg);
        }
        if (!handled && this.mpcsWorker != null) {
            handled = this.mpcsWorker.handleCommand(msg);
        }
        if (!handled && this.flrsWorker != null) {
            handled = this.flrsWorker.handleCommand(msg);
        }
        if (!handled && this.rbesWorker != null) {
            handled = this.rbesWorker.handleCommand(msg);
        }
        if (!handled && this.sepsWorker != null) {
            handled = this.sepsWorker.handleCommand(msg);
        }

        return handled;
    }

    /**
     * Creation steps run only for null fields, so attaching a retained instance again keeps its
     * workers and running threads. fragmentHost and the receiver registrations are redone on every
     * attach. The steps run in this order: handler, all workers, dataWorker's thread, then for
     * each data set its receiver and its thread.
     */
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // The handler is built only when the fragment reports itself added and has an activity.
        // Otherwise the field keeps whatever value it already had.
        if (this.isAdded()) {
            final Context appContext = this.getActivity();
            if (appContext != null) {
                this.handler = new Handler(appContext.getMainLooper(), this);
            }
        }

        // Starts with no thread, an empty item list and every flag false. These are the flags
        // BaseWorker.refreshTimestamp writes for codes 6, 7 and 9 to 15. The thread is created further
        // down, after all workers exist.
        if (this.dataWorker == null) {
            final DetailSection section = new DetailSection(this);
            section.thread = null;
            section.items = new ArrayList<>();
            section.flag7 = false;
            section.flag13 = false;
            section.flag9 = false;
            section.flag11 = false;
            section.flag10 = false;
            section.flag12 = false;
            section.flag6 = false;
            section.flag14 = false;
            section.flag15 = false;
            this.dataWorker = section;
        }

        if (this.notificationsWorker == null) {
            // The second constructor argument is different for each of the nine data sets and
            // covers 0 to 8. refreshCallback and fragmentHost start null and are filled in further
            // down in this method.
            final ReportDataSet dataSet = new ReportDataSet(this, 6);
            dataSet.refreshCallback = null;
            dataSet.fragmentHost = null;
            dataSet.items = new ArrayList<>();
            this.notificationsWorker = dataSet;
        }

        if (this.cmesWorker == null) {
            final ReportDataSet dataSet = new ReportDataSet(this, 0);
            dataSet.refreshCallback = null;
            dataSet.fragmentHost = null;
            dataSet.items = new ArrayList<>();
            this.cmesWorker = dataSet;
        }

        if (this.cmesAnalysisWorker == null) {
            // listener starts null and receives this worker's thread further down.
            final CmesDataSource dataSource = new CmesDataSource(this);
            dataSource.listener = null;
            dataSource.entries = new ArrayList<>();
            this.cmesAnalysisWorker = dataSource;
        }

        if (this.gstsWorker == null) {
            final ReportDataSet dataSet = new ReportDataSet(this, 2);
            dataSet.refreshCallback = null;
            dataSet.fragmentHost = null;
            dataSet.items = new ArrayList<>();
            this.gstsWorker = dataSet;
        }

        if (this.ipssWorker == null) {
            final ReportDataSet dataSet = new ReportDataSet(this, 4);
            dataSet.refreshCallback = null;
            dataSet.fragmentHost = null;
            dataSet.items = new ArrayList<>();
            this.ipssWorker = dataSet;
        }

        if (this.hsssWorker == null) {
            final ReportDataSet dataSet = new ReportDataSet(this, 3);
            dataSet.refreshCallback = null;
            dataSet.fragmentHost = null;
            dataSet.items = new ArrayList<>();
            this.hsssWorker = dataSet;
        }

        if (this.mpcsWorker == null) {
            final ReportDataSet dataSet = new ReportDataSet(this, 5);
            dataSet.refreshCallback = null;
            dataSet.fragmentHost = null;
            dataSet.items = new ArrayList<>();
            this.mpcsWorker = dataSet;
        }

        if (this.flrsWorker == null) {
            final ReportDataSet dataSet = new ReportDataSet(this, 1);
            dataSet.refreshCallback = null;
            dataSet.fragmentHost = null;
            dataSet.items = new ArrayList<>();
            this.flrsWorker = dataSet;
        }

        if (this.rbesWorker == null) {
            final ReportDataSet dataSet = new ReportDataSet(this, 7);
            dataSet.refreshCallback = null;
            dataSet.fragmentHost = null;
            dataSet.items = new ArrayList<>();
            this.rbesWorker = dataSet;
        }

        if (this.sepsWorker == null) {
            final ReportDataSet dataSet = new ReportDataSet(this, 8);
            dataSet.refreshCallback = null;
            dataSet.fragmentHost = null;
            dataSet.items = new ArrayList<>();
            this.sepsWorker = dataSet;
        }

        if ((this.dataWorker != null) && (this.dataWorker.thread == null)) {
            // The eleven SyncWorkerThread codes, 0 to 10, differ across the workers; a new worker
            // needs a code of its own alongside these. Each startHandler call comes right after
            // construction, and onAttach runs before onCreate, so the threads are started before
            // onCreate sends 303.
            this.dataWorker.thread = new SyncWorkerThread("MainDBThread", this.dataWorker.owner, 6);
            this.dataWorker.thread.startHandler();
        }

        // The worker's receiver is registered for the data set's own action on the host looked up
        // from this context. When no host is found nothing is registered, and onDestroy then skips
        // the unregister.
        if (this.notificationsWorker != null) {
            this.notificationsWorker.fragmentHost = LocalBroadcastManager.getInstance(context);
            if (this.notificationsWorker.fragmentHost != null) {
                final IntentFilter filter = new IntentFilter("com.calnovik.spaceweatherreporter.notifications.WORKER_INTENT");
                // A retained fragment is attached again after a configuration change: drop the
                // earlier registration so the receiver is registered once.
                this.notificationsWorker.fragmentHost.unregisterReceiver(this.notificationsWorker.resultReceiver);
                this.notificationsWorker.fragmentHost.registerReceiver(this.notificationsWorker.resultReceiver, filter);
            }
            // Only the first attach of an instance creates the thread. A later attach finds it
            // non-null and keeps the one already running.
            if (this.notificationsWorker.refreshCallback == null) {
                this.notificationsWorker.refreshCallback = new SyncWorkerThread("NotificationsDBThread", this.notificationsWorker.owner, 8);
                this.notificationsWorker.refreshCallback.startHandler();
            }
        }

        if (this.cmesWorker != null) {
            this.cmesWorker.fragmentHost = LocalBroadcastManager.getInstance(context);
            if (this.cmesWorker.fragmentHost != null) {
                final IntentFilter filter = new IntentFilter("com.calnovik.spaceweatherreporter.cmes.WORKER_INTENT");
                // On the first attach this unregister finds nothing registered, and
                // LocalBroadcastManager then does nothing. The sequence therefore works for first
                // and repeated attaches alike.
                this.cmesWorker.fragmentHost.unregisterReceiver(this.cmesWorker.resultReceiver);
                this.cmesWorker.fragmentHost.registerReceiver(this.cmesWorker.resultReceiver, filter);
            }
            if (this.cmesWorker.refreshCallback == null) {
                this.cmesWorker.refreshCallback = new SyncWorkerThread("CmesDBThread", this.cmesWorker.owner, 1);
                this.cmesWorker.refreshCallback.startHandler();
            }
        }

        // Only a thread is started for this worker, because it has no receiver to register.
        if ((this.cmesAnalysisWorker != null) && (this.cmesAnalysisWorker.listener == null)) {
            this.cmesAnalysisWorker.listener = new SyncWorkerThread("CmesAnalysisDBThread", this.cmesAnalysisWorker.owner, 0);
            this.cmesAnalysisWorker.listener.startHandler();
        }

        // The remaining data sets repeat the notificationsWorker steps with their own action and
        // thread. A new data set needs this registration block here, a 303 send in onCreate, and a
        // matching shutdown and unregister in onDestroy.
        if (this.gstsWorker != null) {
            this.gstsWorker.fragmentHost = LocalBroadcastManager.getInstance(context);
            if (this.gstsWorker.fragmentHost != null) {
                final IntentFilter filter = new IntentFilter("com.calnovik.spaceweatherreporter.gsts.WORKER_INTENT");
                this.gstsWorker.fragmentHost.unregisterReceiver(this.gstsWorker.resultReceiver);
                this.gstsWorker.fragmentHost.registerReceiver(this.gstsWorker.resultReceiver, filter);
            }
            if (this.gstsWorker.refreshCallback == null) {
                this.gstsWorker.refreshCallback = new SyncWorkerThread("GstsDBThread", this.gstsWorker.owner, 3);
                this.gstsWorker.refreshCallback.startHandler();
            }
        }

        if (this.ipssWorker != null) {
            this.ipssWorker.fragmentHost = LocalBroadcastManager.getInstance(context);
            if (this.ipssWorker.fragmentHost != null) {
                final IntentFilter filter = new IntentFilter("com.calnovik.spaceweatherreporter.ipss.WORKER_INTENT");
                this.ipssWorker.fragmentHost.unregisterReceiver(this.ipssWorker.resultReceiver);
                this.ipssWorker.fragmentHost.registerReceiver(this.ipssWorker.resultReceiver, filter);
            }
            if (this.ipssWorker.refreshCallback == null) {
                this.ipssWorker.refreshCallback = new SyncWorkerThread("IpssDBThread", this.ipssWorker.owner, 5);
                this.ipssWorker.refreshCallback.startHandler();
            }
        }

        if (this.hsssWorker != null) {
            this.hsssWorker.fragmentHost = LocalBroadcastManager.getInstance(context);
            if (this.hsssWorker.fragmentHost != null) {
                final IntentFilter filter = new IntentFilter("com.calnovik.spaceweatherreporter.hsss.WORKER_INTENT");
                this.hsssWorker.fragmentHost.unregisterReceiver(this.hsssWorker.resultReceiver);
                this.hsssWorker.fragmentHost.registerReceiver(this.hsssWorker.resultReceiver, filter);
            }
            if (this.hsssWorker.refreshCallback == null) {
                this.hsssWorker.refreshCallback = new SyncWorkerThread("HsssDBThread", this.hsssWorker.owner, 4);
                this.hsssWorker.refreshCallback.startHandler();
            }
        }

        if (this.mpcsWorker != null) {
            this.mpcsWorker.fragmentHost = LocalBroadcastManager.getInstance(context);
            if (this.mpcsWorker.fragmentHost != null) {
                final IntentFilter filter = new IntentFilter("com.calnovik.spaceweatherreporter.mpcs.WORKER_INTENT");
                this.mpcsWorker.fragmentHost.unregisterReceiver(this.mpcsWorker.resultReceiver);
                this.mpcsWorker.fragmentHost.registerReceiver(this.mpcsWorker.resultReceiver, filter);
            }
            if (this.mpcsWorker.refreshCallback == null) {
                this.mpcsWorker.refreshCallback = new SyncWorkerThread("MpcsDBThread", this.mpcsWorker.owner, 7);
                this.mpcsWorker.refreshCallback.startHandler();
            }
        }

        if (this.flrsWorker != null) {
            this.flrsWorker.fragmentHost = LocalBroadcastManager.getInstance(context);
            if (this.flrsWorker.fragmentHost != null) {
                final IntentFilter filter = new IntentFilter("com.calnovik.spaceweatherreporter.flrs.WORKER_INTENT");
                this.flrsWorker.fragmentHost.unregisterReceiver(this.flrsWorker.resultReceiver);
                this.flrsWorker.fragmentHost.registerReceiver(this.flrsWorker.resultReceiver, filter);
            }
            if (this.flrsWorker.refreshCallback == null) {
                this.flrsWorker.refreshCallback = new SyncWorkerThread("FlrsDBThread", this.flrsWorker.owner, 2);
                this.flrsWorker.refreshCallback.startHandler();
            }
        }

        if (this.rbesWorker != null) {
            this.rbesWorker.fragmentHost = LocalBroadcastManager.getInstance(context);
            if (this.rbesWorker.fragmentHost != null) {
                final IntentFilter filter = new IntentFilter("com.calnovik.spaceweatherreporter.rbes.WORKER_INTENT");
                this.rbesWorker.fragmentHost.unregisterReceiver(this.rbesWorker.resultReceiver);
                this.rbesWorker.fragmentHost.registerReceiver(this.rbesWorker.resultReceiver, filter);
            }
            if (this.rbesWorker.refreshCallback == null) {
                this.rbesWorker.refreshCallback = new SyncWorkerThread("RbesDBThread", this.rbesWorker.owner, 9);
                this.rbesWorker.refreshCallback.startHandler();
            }
        }

        if (this.sepsWorker != null) {
            this.sepsWorker.fragmentHost = LocalBroadcastManager.getInstance(context);
            if (this.sepsWorker.fragmentHost != null) {
                final IntentFilter filter = new IntentFilter("com.calnovik.spaceweatherreporter.seps.WORKER_INTENT");
                this.sepsWorker.fragmentHost.unregisterReceiver(this.sepsWorker.resultReceiver);
                this.sepsWorker.fragmentHost.registerReceiver(this.sepsWorker.resultReceiver, filter);
            }
            // A non-null refreshCallback here is the thread from an earlier attach of this
            // instance, and it is kept running.
            if (this.sepsWorker.refreshCallback == null) {
                this.sepsWorker.refreshCallback = new SyncWorkerThread("SepsDBThread", this.sepsWorker.owner, 10);
                this.sepsWorker.refreshCallback.startHandler();
            }
        }
    }

    /**
     * onAttach has already run, so the data-set threads exist. Each one gets code 303 with a null
     * object and zero arguments. dataWorker and cmesAnalysisWorker receive no such message.
     */
    @Override
    public final void onCreate(final Bundle state) {
        super.onCreate(state);
        // Retaining keeps this instance, with its workers and threads, across activity
        // re-creation. onCreate and onDestroy then run once per instance, while onAttach runs on
        // every attach.
        this.setRetainInstance(true);

        if (this.notificationsWorker != null) {
            if (this.notificationsWorker.refreshCallback != null) {
                this.notificationsWorker.refreshCallback.sendToHandler(null, 303, 0, 0);
            }
        }

        if (this.cmesWorker != null) {
            if (this.cmesWorker.refreshCallback != null) {
                this.cmesWorker.refreshCallback.sendToHandler(null, 303, 0, 0);
            }
        }

        if (this.gstsWorker != null) {
            if (this.gstsWorker.refreshCallback != null) {
                this.gstsWorker.refreshCallback.sendToHandler(null, 303, 0, 0);
            }
        }

        if (this.ipssWorker != null) {
            if (this.ipssWorker.refreshCallback != null) {
                this.ipssWorker.refreshCallback.sendToHandler(null, 303, 0, 0);
            }
        }

        if (this.hsssWorker != null) {
            if (this.hsssWorker.refreshCallback != null) {
                this.hsssWorker.refreshCallback.sendToHandler(null, 303, 0, 0);
            }
        }

        if (this.mpcsWorker != null) {
            if (this.mpcsWorker.refreshCallback != null) {
                this.mpcsWorker.refreshCallback.sendToHandler(null, 303, 0, 0);
            }
        }

        if (this.flrsWorker != null) {
            if (this.flrsWorker.refreshCallback != null) {
                this.flrsWorker.refreshCallback.sendToHandler(null, 303, 0, 0);
            }
        }

        if (this.rbesWorker != null) {
            if (this.rbesWorker.refreshCallback != null) {
                this.rbesWorker.refreshCallback.sendToHandler(null, 303, 0, 0);
            }
        }

        if (this.sepsWorker != null) {
            if (this.sepsWorker.refreshCallback != null) {
                this.sepsWorker.refreshCallback.sendToHandler(null, 303, 0, 0);
            }
        }
    }

    /**
     * Each thread is stopped in the same steps: set cancelled, call quitSafely, join, then clear
     * the field. join blocks the calling thread until the worker thread ends. Workers are visited
     * in the same order as in handleMessage, and for each data set the thread is stopped before
     * its receiver is unregistered.
     */
    @Override
    public final void onDestroy() {
        if (this.dataWorker != null) {
            try {
                if (this.dataWorker.thread != null) {
                    this.dataWorker.thread.cancelled = true;
                    this.dataWorker.thread.quitSafely();
                    this.dataWorker.thread.join();
                    this.dataWorker.thread = null;
                }
            } catch (final InterruptedException exc) {
                // An interruption ends only this worker's shutdown step. The field then keeps its
                // thread, and shutdown goes on with the next worker.
                final boolean debug = ReporterApplication.debug;
            }
        }

        if (this.notificationsWorker != null) {
            try {
                if (this.notificationsWorker.refreshCallback != null) {
                    this.notificationsWorker.refreshCallback.cancelled = true;
                    this.notificationsWorker.refreshCallback.quitSafely();
                    this.notificationsWorker.refreshCallback.join();
                    this.notificationsWorker.refreshCallback = null;
                }
            } catch (final InterruptedException exc) {
                // The unregister below sits outside the try, so the receiver is removed even when
                // join was interrupted.
                final boolean debug = ReporterApplication.debug;
            }
            if (this.notificationsWorker.fragmentHost != null) {
                this.notificationsWorker.fragmentHost.unregisterReceiver(this.notificationsWorker.resultReceiver);
            }

        }

        if (this.cmesWorker != null) {
            try {
                if (this.cmesWorker.refreshCallback != null) {
                    this.cmesWorker.refreshCallback.cancelled = true;
                    this.cmesWorker.refreshCallback.quitSafely();
                    this.cmesWorker.refreshCallback.join();
                    this.cmesWorker.refreshCallback = null;
                }
            } catch (final InterruptedException exc) {
                final boolean debug = ReporterApplication.debug;
            }
            if (this.cmesWorker.fragmentHost != null) {
                this.cmesWorker.fragmentHost.unregisterReceiver(this.cmesWorker.resultReceiver);
            }
        }

        // This worker only has a thread to stop; it never registered a receiver.
        if (this.cmesAnalysisWorker != null) {
            try {
                if (this.cmesAnalysisWorker.listener != null) {
                    this.cmesAnalysisWorker.listener.cancelled = true;
                    this.cmesAnalysisWorker.listener.quitSafely();
                    this.cmesAnalysisWorker.listener.join();
                    this.cmesAnalysisWorker.listener = null;
                }
            } catch (final InterruptedException exc) {
                final boolean debug = ReporterApplication.debug;
            }
        }

        if (this.gstsWorker != null) {
            try {
                if (this.gstsWorker.refreshCallback != null) {
                    this.gstsWorker.refreshCallback.cancelled = true;
                    this.gstsWorker.refreshCallback.quitSafely();
                    this.gstsWorker.refreshCallback.join();
                    this.gstsWorker.refreshCallback = null;
                }
            } catch (final InterruptedException exc) {
                final boolean debug = ReporterApplication.debug;
            }
            if (this.gstsWorker.fragmentHost != null) {
                this.gstsWorker.fragmentHost.unregisterReceiver(this.gstsWorker.resultReceiver);
            }
        }

        if (this.ipssWorker != null) {
            try {
                if (this.ipssWorker.refreshCallback != null) {
                    this.ipssWorker.refreshCallback.cancelled = true;
                    this.ipssWorker.refreshCallback.quitSafely();
                    this.ipssWorker.refreshCallback.join();
                    this.ipssWorker.refreshCallback = null;
                }
            } catch (final InterruptedException exc) {
                final boolean debug = ReporterApplication.debug;
            }
            if (this.ipssWorker.fragmentHost != null) {
                this.ipssWorker.fragmentHost.unregisterReceiver(this.ipssWorker.resultReceiver);
            }
        }

        if (this.hsssWorker != null) {
            try {
                if (this.hsssWorker.refreshCallback != null) {
                    this.hsssWorker.refreshCallback.cancelled = true;
                    this.hsssWorker.refreshCallback.quitSafely();
                    this.hsssWorker.refreshCallback.join();
                    this.hsssWorker.refreshCallback = null;
                }
            } catch (final InterruptedException exc) {
                final boolean debug = ReporterApplication.debug;
            }
            if (this.hsssWorker.fragmentHost != null) {
                this.hsssWorker.fragmentHost.unregisterReceiver(this.hsssWorker.resultReceiver);
            }
        }

        if (this.mpcsWorker != null) {
            try {
                if (this.mpcsWorker.refreshCallback != null) {
                    this.mpcsWorker.refreshCallback.cancelled = true;
                    this.mpcsWorker.refreshCallback.quitSafely();
                    this.mpcsWorker.refreshCallback.join();
                    this.mpcsWorker.refreshCallback = null;
                }
            } catch (final InterruptedException exc) {
                final boolean debug = ReporterApplication.debug;
            }
            if (this.mpcsWorker.fragmentHost != null) {
                this.mpcsWorker.fragmentHost.unregisterReceiver(this.mpcsWorker.resultReceiver);
            }
        }

        if (this.flrsWorker != null) {
            try {
                if (this.flrsWorker.refreshCallback != null) {
                    this.flrsWorker.refreshCallback.cancelled = true;
                    this.flrsWorker.refreshCallback.quitSafely();
                    this.flrsWorker.refreshCallback.join();
                    this.flrsWorker.refreshCallback = null;
                }
            } catch (final InterruptedException exc) {
                final boolean debug = ReporterApplication.debug;
            }
            if (this.flrsWorker.fragmentHost != null) {
                this.flrsWorker.fragmentHost.unregisterReceiver(this.flrsWorker.resultReceiver);
            }
        }

        if (this.rbesWorker != null) {
            try {
                if (this.rbesWorker.refreshCallback != null) {
                    this.rbesWorker.refreshCallback.cancelled = true;
                    this.rbesWorker.refreshCallback.quitSafely();
                    this.rbesWorker.refreshCallback.join();
                    this.rbesWorker.refreshCallback = null;
                }
            } catch (final InterruptedException exc) {
                final boolean debug = ReporterApplication.debug;
            }
            if (this.rbesWorker.fragmentHost != null) {
                this.rbesWorker.fragmentHost.unregisterReceiver(this.rbesWorker.resultReceiver);
            }
        }

        if (this.sepsWorker != null) {
            try {
                if (this.sepsWorker.refreshCallback != null) {
                    this.sepsWorker.refreshCallback.cancelled = true;
                    this.sepsWorker.refreshCallback.quitSafely();
                    this.sepsWorker.refreshCallback.join();
                    this.sepsWorker.refreshCallback = null;
                }
            } catch (final InterruptedException exc) {
                final boolean debug = ReporterApplication.debug;
            }
            if (this.sepsWorker.fragmentHost != null) {
                this.sepsWorker.fragmentHost.unregisterReceiver(this.sepsWorker.resultReceiver);
            }
        }

        // With the handler gone, BaseWorker.setFlag stops posting to this fragment.
        this.handler = null;
        // Runs last, after each join has returned or been interrupted and each registered receiver
        // has been removed.
        super.onDestroy();
    }

    /**
     * Returns getActivity, which is null while the fragment is detached.
     */
    public final Context getHostContext() {
        return getActivity();
    }

    public final Resources getHostResources() {
        return getResources();
    }

    /**
     * True only while the fragment is added to an activity, the same check onAttach and
     * BaseWorker.setFlag make before using the handler.
     */
    public final boolean isHostReady() {
        return isAdded();
    }
}

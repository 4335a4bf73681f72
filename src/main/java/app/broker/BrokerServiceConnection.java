package app.broker;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.internal.BaseGmsClient;

public final class BrokerServiceConnection implements ServiceConnection {

    public final BaseGmsClient broker;
    public final int clientId;

    public BrokerServiceConnection(final BaseGmsClient broker, final int clientId) {
        this.broker = broker;
        this.clientId = clientId;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
        // A null binder is passed to BaseGmsClient.u and nothing else happens here: no proxy is
        // stored and no message is sent.
        if (iBinder == null) {
            BaseGmsClient.u(this.broker);
            return;
        }
        final BaseGmsClient broker = this.broker;
        // The proxy is stored under broker.h, the same lock onServiceDisconnected holds when it
        // clears broker.i.
        synchronized (broker.h) {
            BrokerProxy serviceBroker;
            // An in-process binder returns its own BrokerProxy and is reused; any other binder
            // gets wrapped in a new proxy.
            final IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            if (queryLocalInterface != null && queryLocalInterface instanceof BrokerProxy) {
                serviceBroker = (BrokerProxy) queryLocalInterface;
            }
            else {
                serviceBroker = new BrokerProxy(iBinder);
            }
            broker.i = serviceBroker;
        }
        final int clientId = this.clientId;
        final ConnectedResultTask connectedResultTask = new ConnectedResultTask(this.broker, 0, null);
        final Handler f = broker.f;
        // Message 7 carries clientId in arg1 and the task in obj, so the task runs on broker.f's
        // thread rather than on the binder callback.
        f.sendMessage(f.obtainMessage(7, clientId, -1, (Object) connectedResultTask));
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        final BaseGmsClient broker = this.broker;
        synchronized (broker.h) {
            broker.i = null;
        }
        final int clientId = this.clientId;
        final BaseGmsClient broker2 = this.broker;
        // Message 6 is sent only after broker.i has been cleared.
        broker2.f.sendMessage(broker2.f.obtainMessage(6, clientId, 1));
    }
}

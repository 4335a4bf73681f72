package app.broker;

import android.os.Bundle;

import com.google.android.gms.common.internal.BaseGmsClient;

import services.ConnectionResult;

public final class ConnectedResultTask extends BrokerTask
{
    public final BaseGmsClient client;

    public ConnectedResultTask(final BaseGmsClient client, final int n, final Bundle bundle) {
        this.client = client;
        super(client, n, bundle);
    }

    @Override
    public final void handleFailure(final ConnectionResult connectionResult) {
        // Failures go to client.j. handleSuccess sends RESULT_SUCCESS to the same receiver.
        this.client.j.a(connectionResult);
        System.currentTimeMillis();
    }

    @Override
    public final boolean handleSuccess() {
        // Returning true reports that the success was handled.
        this.client.j.a(ConnectionResult.RESULT_SUCCESS);
        return true;
    }
}

/*
 * Adapts an IResultReceiver binder to a ResultCallback: every send call is passed straight to the
 * callback's onPostInit with the same code and bundle, and no state is kept besides the callback.
 */
package app.callback;

import android.os.Bundle;
import android.support.v4.os.IResultReceiver;

/** The binder that a {@link ResultCallback} writes into a parcel: each result sent to it goes to the callback. */
public final class DetailViewHolder extends IResultReceiver.Stub {
    private final ResultCallback callback;

    public DetailViewHolder(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void send(int resultCode, Bundle resultData) {
        callback.onPostInit(resultCode, resultData);
    }
}

/*
 * Rebuilds a ResultCallback from a parcel by reading the strong binder written into it and
 * wrapping that binder as an IResultReceiver. Results sent through the callback therefore reach
 * whoever owns that binder.
 */
package creator;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

import app.callback.ResultCallback;

/**
 * Reads parcelables back from a parcel. The kind names the class; 29, {@link ResultCallback}, is
 * the only kind its callers make.
 */
public final class MultiCreator implements Parcelable.Creator<ResultCallback> {
    public final int kind;

    public MultiCreator(int kind) {
        this.kind = kind;
    }

    /** A callback whose results go to the binder that the parcel holds. */
    @Override
    public ResultCallback createFromParcel(Parcel parcel) {
        ResultCallback callback = new ResultCallback();
        callback.stub = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
        return callback;
    }

    @Override
    public ResultCallback[] newArray(int size) {
        // Only allocates the array; every slot stays null.
        return new ResultCallback[size];
    }
}

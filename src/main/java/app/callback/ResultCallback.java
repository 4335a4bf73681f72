/*
 * Parcelable whose parcel form is a binder: writeToParcel creates the stub on the first write and
 * writes that same stub's binder on each later write, while onPostInit is an empty hook and
 * CREATOR comes from MultiCreator.
 */
package app.callback;

import creator.MultiCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.IResultReceiver;

public class ResultCallback implements Parcelable {
    public static final Parcelable.Creator<ResultCallback> CREATOR = new MultiCreator(29);
    public IResultReceiver stub;

    @Override
    public final int describeContents() {
        return 0;
    }

    public void onPostInit(int i, Bundle bundle){
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Locking on this keeps two concurrent writes from each creating a stub, so every parcel
        // carries one binder.
        synchronized (this) {
            if (this.stub == null) {
                this.stub = new DetailViewHolder(this);
            }
            parcel.writeStrongBinder(this.stub.asBinder());
        }
    }
}

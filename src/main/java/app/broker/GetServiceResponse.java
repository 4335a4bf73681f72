package app.broker;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import creator.MultiCreator;

import app.parcel.AbstractParcelable;

import services.ServiceFeature;

public final class GetServiceResponse extends AbstractParcelable {
    public static final Parcelable.Creator<GetServiceResponse> CREATOR = new MultiCreator(26);
    public Bundle extras;
    public ServiceFeature[] features;
    public ConnectionInfo connectionInfo;
    public int version;

    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        // The header from B goes back to C once every field is written, so all field writes must
        // stay between these two calls.
        final int header = android.support.v4.media.session.a.B(parcel, 20293);
        android.support.v4.media.session.a.w(parcel, 1, this.extras);
        android.support.v4.media.session.a.z(parcel, 2, this.features, n);
        final int version = this.version;
        // Field 3 is written by hand, as D and then a raw int. The other fields each take a single
        // call.
        android.support.v4.media.session.a.D(parcel, 3, 4);
        parcel.writeInt(version);
        android.support.v4.media.session.a.x(parcel, 4, this.connectionInfo, n);
        android.support.v4.media.session.a.C(parcel, header);
    }
}

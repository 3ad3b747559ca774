/*
 * Holds a photo reference as a local Uri and a server address string, plus a bitmap kept in
 * memory. It passes only the two references across components as a Parcelable.
 */
package com.branovex.android.data;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoURI implements Parcelable {

    public Uri          localURI;
    public String       serverUri;

    /**
     * The bitmap is not written to the parcel, so a recreated instance has a null bitmap and the
     * image must be loaded again.
     */
    public Bitmap       loadedBitmap = null;

    ///////////////////////////////////////////////////////////////////////
    //  IMPLEMENT Parcelable protocol
    //

    public PhotoURI() { }

    private PhotoURI(Parcel in) {
        // The Uri is read back with this class's loader, in the same order that writeToParcel
        // wrote it.
        this.localURI = in.readParcelable(PhotoURI.class.getClassLoader());
        this.serverUri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.localURI, flags);
        out.writeString(this.serverUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PhotoURI> CREATOR
            = new Parcelable.Creator<PhotoURI>() {
        public PhotoURI createFromParcel(Parcel in) {
            return new PhotoURI(in);
        }

        public PhotoURI[] newArray(int size) {
            return new PhotoURI[size];
        }
    };
}

/*
 * Base for the numbered-field parcelables. describeContents is fixed at 0, declaring no file
 * descriptors.
 */
package app.parcel;

import android.os.Parcelable;

/**
 * A parcelable written as a numbered-field object (see app.util.CanvasUtil).
 */
public abstract class ParcelableBase implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}

/*
 * Describes an icon either as a wrapped platform Icon or as a resource id, and getResId reads the
 * id from whichever form mType selects.
 */
package androidx.core.graphics.drawable;

/**
 * An icon that either wraps a platform Icon (type -1, object in b) or names a drawable resource
 * (type 2, package in b, id in resId).
 */
public class IconCompat {
    /**
     * Only -1 and 2 are handled by getResId; any other value makes it throw.
     */
    public int mType = -1;
    public Object mObj1;
    public int resId;

    /**
     * A resource icon with an empty package, as actions built from a bare id make it.
     */
    public static IconCompat createWithResource(int resId) {
        IconCompat icon = new IconCompat();
        icon.mType = 2;
        icon.mObj1 = "";
        icon.resId = resId;
        return icon;
    }

    /**
     * The resource id; only resource icons have one.
     */
    public final int getResId() {
        // A wrapped platform icon answers from the Icon itself, and the resId field is not
        // consulted.
        if (this.mType == -1) {
            return ((android.graphics.drawable.Icon) this.mObj1).getResId();
        }
        if (this.mType != 2) {
            throw new IllegalStateException("called getResId() on " + this);
        }
        return this.resId;
    }
}

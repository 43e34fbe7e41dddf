package androidx.core.graphics.drawable;

/**
 * An icon that either wraps a platform Icon (type -1, object in b) or names a drawable resource
 * (type 2, package in b, id in resId).
 */
public class IconCompat {
    public int a = -1;
    public Object b;
    public int resId;

    /**
     * A resource icon with an empty package, as actions built from a bare id make it.
     */
    public static IconCompat b(int resId) {
        IconCompat icon = new IconCompat();
        icon.a = 2;
        icon.b = "";
        icon.resId = resId;
        return icon;
    }

    /**
     * The resource id; only resource icons have one.
     */
    public final int c() {
        if (this.a == -1) {
            return ((android.graphics.drawable.Icon) this.b).getResId();
        }
        if (this.a != 2) {
            throw new IllegalStateException("called getResId() on " + this);
        }
        return this.resId;
    }
}

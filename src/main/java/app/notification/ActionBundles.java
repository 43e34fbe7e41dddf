/*
 * Holds one shared lock object for code that synchronizes on it.
 */
package app.notification;

public final class ActionBundles {
    /**
     * Guards building action bundles.
     */
    public static final Object lock = new Object();
}

/*
 * Static hooks called on NotificationBuilder's version paths. Only checkPerson acts, throwing
 * NullPointerException with the message "person" when its argument is null.
 */
package app.compat;

/**
 * Marks the API-level paths of NotificationBuilder; the platform needs nothing prepared before
 * them, so the markers do no work.
 */
public final class CompatChecks {
    public static void beforeChannelBuilder() {
    }

    public static void beforeIconActionBuilder() {
    }

    /**
     * A person must not be null.
     */
    public static void checkPerson(Object person) {
        if (person == null) {
            throw new NullPointerException("person");
        }
    }
}

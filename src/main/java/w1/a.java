package w1;

/**
 * Kotlin's null and equality checks.
 */
public final class a {
    /**
     * A platform call's result must not be null; expression names it in the message.
     */
    public static void f(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /**
     * A non-null parameter must not be null.
     */
    public static void g(Object value, String parameter) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + parameter);
        }
    }

    public static boolean c(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}

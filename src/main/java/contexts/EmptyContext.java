/*
 * A single shared context instance with no contents.
 */
package contexts;

/**
 * A context that holds nothing, so no error handler either.
 */
public final class EmptyContext {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {
    }
}

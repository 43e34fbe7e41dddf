package androidx.lifecycle;

/**
 * The owner of a lifecycle (a service); its registry passes it to the observers.
 */
public interface LifecycleOwner {
}

// Stand-in for the Play services client's remote service binder.
package remote;

public interface ServiceBinder {
}

// Stand-in for the Play services client's connection callback.
package workers;

public interface SessionCallback {
}

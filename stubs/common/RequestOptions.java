// Stand-in for the Play services client's sign-in request options; DEFAULT asks for nothing extra.
package common;

public final class RequestOptions {
    public static final RequestOptions DEFAULT = new RequestOptions();
}

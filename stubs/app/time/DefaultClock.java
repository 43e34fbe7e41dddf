// Stand-in for the Google Mobile Ads SDK's default clock; callers read System.currentTimeMillis().
package app.time;

/**
 * Has no methods, unlike Play services' DefaultClock with currentTimeMillis.
 */
public final class DefaultClock {
}

// Stand-in for the Google Mobile Ads SDK's component base: settings holds the shared settings.
package app.ads;

public class AdsBase {
    public Object settings;
}

/*
 * Mutable fields that start at zero, so anything scaled before they are filled, such as a cached
 * brush, gets a size of 0.
 */
package engine;

/**
 * Screen size in pixels and the factors that turn 1280x752 layout units into pixels; filled by
 * MainActivity on message 23.
 */
public final class ScreenScaleConfig {
    public int width;
    public int height;
    public float scaleX;
    public float scaleY;
    public float groundScaleX;
    public float groundScaleY;
    public float spacing;
}

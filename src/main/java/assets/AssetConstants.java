/*
 * Holds the layout rectangles and positions that the canvas widgets read, plus their texts from
 * resources. The arrays are in layout units and are scaled when drawn. Many _TEXT, _PRESSED and
 * _GLOW fields are the same array object as their base field, so a write through one changes the
 * other. The String fields stay null until an AssetConstants is constructed with the app's
 * Resources.
 */
package assets;

import android.content.res.Resources;

import com.game.wifiwebcam2.R;

/**
 * Layout values in 1280x752 layout units ({x, y} or {x, y, width, height}), drawable ids the
 * widgets draw, and the texts they show, read from the string resources by the constructor.
 */
public final class AssetConstants {
    // Main menu
    public static final int[] FOOTER_TEXT = {340, 30, 600, 140};
    public static final int[] VERSION_TEXT = {1130, 730};
    public static final int[] PLAY_ICON = {140, 230, 360, 260};
    /**
     * PLAY_TEXT is the same array object as PLAY_ICON, not a copy, and the other _TEXT aliases
     * below work the same way.
     */
    public static final int[] PLAY_TEXT = PLAY_ICON;
    public static final int[] START_ICON = {800, 300, 300, 120};
    public static final int[] START_TEXT = START_ICON;
    public static final int[] FACEBOOK_ICON = {40, 640, 90, 90};
    public static final int[] FACEBOOK_TEXT = FACEBOOK_ICON;
    public static final int[] YOUTUBE_ICON = {150, 640, 90, 90};
    public static final int[] YOUTUBE_TEXT = YOUTUBE_ICON;
    public static final int[] ANIMATOR_ICON = {540, 530, 200, 200};
    public static final int[] ANIMATOR_TEXT = ANIMATOR_ICON;
    // The icon strip: clip {x, y, width, height} inside the frame, and {x, y, stride, hold frames}.
    public static final int[] CLIP_RECT = {20, 20, 160, 160};
    /**
     * The fourth value, 90, is the number of frames each strip image is held.
     */
    public static final int[] LAYOUT_OFFSETS = {20, 20, 160, 90};
    /**
     * The strip holds 13 entries, taken in this order.
     */
    public static final int[] ANIMATION_FRAMES = {28, 29, 30, 31, 32, 33, 34, 35, 39, 41, 42, 44, 45};

    // Camera setup
    public static final int[] TITLE = {490, 276, 300, 200};
    /**
     * This button starts 164 units below the top of TITLE, so the two boxes overlap from y 440 to
     * 476.
     */
    public static final int[] OVERLAY_PERMISSION_BUTTON = {490, 440, 300, 100};
    public static final int[] OVERLAY_PERMISSION_BUTTON_PRESSED = OVERLAY_PERMISSION_BUTTON;
    /**
     * The stop button spans x 300 to 599 and the switch button spans x 680 to 979. Settings and
     * start are both centred at x 490, all in the row at y 600.
     */
    public static final int[] STOP_BUTTON = {300, 600, 300, 100};
    public static final int[] STOP_BUTTON_PRESSED = STOP_BUTTON;
    public static final int[] SWITCH_BUTTON = {680, 600, 300, 100};
    public static final int[] SWITCH_BUTTON_PRESSED = SWITCH_BUTTON;
    public static final int[] SETTINGS_BUTTON = {490, 600, 300, 100};
    public static final int[] SETTINGS_BUTTON_PRESSED = SETTINGS_BUTTON;
    public static final int[] START_BUTTON = {490, 600, 300, 120};
    public static final int[] START_BUTTON_PRESSED = START_BUTTON;
    public static final int[] LENS_FACING_LABEL = {60, 60, 200, 60};
    public static final int[] RESOLUTION_LABEL = {60, 150, 200, 60};
    public static final int[] FPS_LABEL = {60, 240, 200, 60};
    public static final int[] VIDEO_LABEL = {60, 340, 200, 80};
    /**
     * The three encoder toggles share y 340 and stand 220 units apart: 200 wide with a 20-unit
     * gap, at x 300, 520 and 740.
     */
    public static final int[] AVC_TOGGLE = {300, 340, 200, 80};
    public static final int[] AVC_TOGGLE_GLOW = AVC_TOGGLE;
    public static final int[] HEVC_TOGGLE = {520, 340, 200, 80};
    public static final int[] HEVC_TOGGLE_GLOW = HEVC_TOGGLE;
    public static final int[] CHOSEN_ENCODER_TOGGLE = {740, 340, 200, 80};
    public static final int[] CHOSEN_ENCODER_TOGGLE_GLOW = CHOSEN_ENCODER_TOGGLE;
    public static final int[] AUDIO_LABEL = {60, 460, 200, 80};
    /**
     * The audio toggles reuse the first two encoder columns, one row lower at y 460.
     */
    public static final int[] AUDIO_ON_TOGGLE = {300, 460, 200, 80};
    public static final int[] AUDIO_ON_TOGGLE_GLOW = AUDIO_ON_TOGGLE;
    public static final int[] AUDIO_OFF_TOGGLE = {520, 460, 200, 80};
    public static final int[] AUDIO_OFF_TOGGLE_GLOW = AUDIO_OFF_TOGGLE;
    // Spinner bounds {left, top, width, height}: camera, size and frame-rate range.
    public static final int[] codecSpinnerBounds = {280, 60, 420, 60};
    public static final int[] sizeSpinnerBounds = {280, 150, 420, 60};
    public static final int[] rangeSpinnerBounds = {280, 240, 420, 60};
    public static final int[] HINT_POSITION = {250, 400};
    public static final int[] TITLE_POSITION = {470, 240};
    /**
     * These two hold the same values but are separate arrays, so changing one does not change the
     * other.
     */
    public static final int[][] LABEL_POSITIONS = {{80, 200}, {80, 260}};
    public static final int[][] FOOTER_POSITIONS = {{80, 200}, {80, 260}};
    public static final int[] LIST_POSITION = {510, 380};
    /**
     * The two entries are 60 units apart, straddling LIST_POSITION at y 380.
     */
    public static final int[][] ENTRY_POSITIONS = {{510, 350}, {510, 410}};

    // Viewer
    public static final int[] ORBIT_COUNT = TITLE;
    public static final int[] FADE_ICON = {565, 301, 150, 150};
    public static final int[] FADE_TEXT = FADE_ICON;
    /**
     * GLOW_ICON holds the same values as FADE_ICON but is a separate array.
     */
    public static final int[] GLOW_ICON = {565, 301, 150, 150};

    // Orbit dots: brush ids, and {centre x, centre y, radius} relative to the widget.
    public static final int[] ORBIT_ICON_IDS = {12, 13, 14, 15, 16, 17, 18, 19};
    /**
     * A has its centre at (150, 100) with radius 70; B has its centre at (150, 135) with radius
     * 40.
     */
    public static final int[] ORBIT_RADII_A = {150, 100, 70};
    public static final int[] ORBIT_RADII_B = {150, 135, 40};
    public static final int[] BADGE_OFFSET = {30, 60};

    /**
     * These static texts are null until the constructor below runs.
     */
    public static String HINT_TEXT;
    public static String TITLE_TEXT;
    public static String PRIMARY_TEXT;
    public static String SECONDARY_TEXT;
    public static String LIST_TEXT;
    public static String[] LABEL_TEXTS;
    public static String[] FOOTER_TEXTS;
    public static String[] ENTRY_TEXTS;
    public static String[] LENS_FACING_LABELS;

    /**
     * The constructor only fills static fields, so each new instance overwrites the texts for all
     * readers, for example with the strings of another locale's Resources.
     */
    public AssetConstants(Resources resources) {
        HINT_TEXT = resources.getString(R.string.hint_text);
        TITLE_TEXT = resources.getString(R.string.title_text);
        PRIMARY_TEXT = resources.getString(R.string.primary_text);
        SECONDARY_TEXT = resources.getString(R.string.secondary_text);
        LIST_TEXT = resources.getString(R.string.list_text);
        LABEL_TEXTS = resources.getStringArray(R.array.label_texts);
        FOOTER_TEXTS = resources.getStringArray(R.array.footer_texts);
        ENTRY_TEXTS = resources.getStringArray(R.array.entry_texts);
        LENS_FACING_LABELS = resources.getStringArray(R.array.lens_facing_labels);
    }
}

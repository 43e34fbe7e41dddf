/*
 * Builds an anti-aliased Paint from a colour, a text size and a fill-or-stroke choice.
 */
package app.widget;

import android.graphics.Paint;

/**
 * A Paint whose colour and text size are fixed when the scale-dependent store makes it.
 */
public final class Brush extends Paint {

    public Brush(int color, float textSize, boolean stroke) {
        super(Paint.ANTI_ALIAS_FLAG);
        setColor(color);
        setTextSize(textSize);
        setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
        // The line width follows the text size; for example, size 32 gives a 4-pixel stroke.
        setStrokeWidth(textSize / 8);
    }
}

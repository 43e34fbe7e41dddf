/*
 * Draws a rectangle from the origin to the screen's width and height with the given paint.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import engine.ScreenScaleConfig;

public final class CanvasUtil {

    // Fills the whole screen with the paint.
    public static void drawAtScreen(Canvas canvas, Paint paint, ScreenScaleConfig screen) {
        canvas.drawRect(0, 0, screen.width, screen.height, paint);
    }
}

/*
 * Holds the position, size and state of a canvas widget and draws icons, panels, rectangles and
 * text through it. Every coordinate a caller passes is in layout units, and each draw multiplies
 * it by the scale factors from the GameBean's screen config. The setters only store a layout or a
 * state; subclasses decide what to draw from them. Hit testing with contains works in layout units
 * too, so touch points must be converted before they are tested.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.game.core.GameBean;

import engine.ScreenScaleConfig;

/**
 * Base of the canvas widgets. Positions and sizes are in 1280x752 layout units and are multiplied
 * by the screen scale when drawn; state picks what a widget draws.
 */
public class FloatingBall {
    public final GameBean gameBean;
    /**
     * scaleConfig and scale are the same screen object; both names stay usable.
     */
    public final ScreenScaleConfig scaleConfig;
    public final ScreenScaleConfig scale;
    public int state;
    public int positionX;
    public int positionY;
    public int baseX;
    public int baseY;
    public int width;
    public int height;
    public int frame;
    // Reused by every icon draw of the frame loop; only the alpha changes between draws.
    private final Paint iconPaint = new Paint();

    public FloatingBall(GameBean gameBean) {
        this.gameBean = gameBean;
        this.scaleConfig = gameBean.screen;
        this.scale = gameBean.screen;
    }

    public final Brush brush(int id) {
        return gameBean.brushStore.brush(id);
    }

    // Layout values are {x, y} or {x, y, width, height}.
    public final void setImage(int[] layout) {
        // baseX and baseY keep the starting layout position even if positionX and positionY are
        // moved later.
        positionX = baseX = layout[0];
        positionY = baseY = layout[1];
        // A two-value layout leaves width and height as they were. They stay 0 if never set, and
        // then contains is always false.
        if (layout.length > 3) {
            width = layout[2];
            height = layout[3];
        }
    }

    /**
     * Every one of these setters replaces position and possibly size through setImage; calling two
     * of them keeps only the last layout.
     */
    public final void setPressedImage(int[] layout) {
        setImage(layout);
    }

    public final void setGlowImage(int[] layout) {
        setImage(layout);
    }

    public final void setIconId(int[] layout) {
        setImage(layout);
    }

    public final void setTextId(int[] layout) {
        setImage(layout);
    }

    public final void setLabelId(int[] layout) {
        setImage(layout);
    }

    public final void setPointCount(int[] layout) {
        setImage(layout);
    }

    /**
     * All four of these setters write the same state field.
     */
    public final void setMode(int state) {
        this.state = state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setStyle(int state) {
        this.state = state;
    }

    public final void setDelay(int state) {
        this.state = state;
    }

    public final boolean contains(int x, int y) {
        // The test is half-open in layout units. For example, {490, 440, 300, 100} matches x from
        // 490 to 789 and y from 440 to 539.
        return x >= positionX && x < positionX + width && y >= positionY && y < positionY + height;
    }

    public final void drawIcon(Canvas canvas, int id, int x, int y) {
        drawIconAlpha(canvas, id, x, y, 255);
    }

    public final void drawIconAlpha(Canvas canvas, int id, int x, int y, int alpha) {
        // The one shared Paint carries the alpha, so each draw sets it first; drawIcon passes 255
        // for fully opaque.
        iconPaint.setAlpha(alpha);
        // The cast requires the resource to be a BitmapDrawable; any other drawable throws
        // ClassCastException. The bitmap itself is drawn at its own pixel size, and only its
        // position is scaled.
        BitmapDrawable icon = (BitmapDrawable) gameBean.resourceStore.drawable(id);
        canvas.drawBitmap(icon.getBitmap(), x * scaleConfig.scaleX, y * scaleConfig.scaleY, iconPaint);
    }

    public final void drawPanel(Canvas canvas, int x, int y, int w, int h, Paint paint) {
        // For example, x 490 and w 300 at scaleX 1.5 give a left edge of 735 and a right edge of
        // 1185.
        RectF rect = new RectF(x * scaleConfig.scaleX, y * scaleConfig.scaleY, (x + w) * scaleConfig.scaleX, (y + h) * scaleConfig.scaleY);
        // The corner radius is 12 layout units, scaled separately on each axis.
        canvas.drawRoundRect(rect, 12 * scaleConfig.scaleX, 12 * scaleConfig.scaleY, paint);
    }

    public final void fillRect(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        canvas.drawRect(left * scaleConfig.scaleX, top * scaleConfig.scaleY, right * scaleConfig.scaleX, bottom * scaleConfig.scaleY, paint);
    }

    public final void drawText(Canvas canvas, String text, int x, int y, Paint paint) {
        // y is the text baseline, as Canvas.drawText uses it.
        canvas.drawText(text, x * scaleConfig.scaleX, y * scaleConfig.scaleY, paint);
    }
}

/*
 * Draws a spinning open arc in the centre of a view, and keeps redrawing itself with delayed
 * invalidations.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.game.core.GameBean;

/**
 * The "loading" view over the preview: a turning arc in the middle of the screen while the stream
 * is not connected. It starts shown; PreviewView hides it (message 2) once the stream connects and
 * shows it again (message 1) when the connection drops.
 */
public final class LoadView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public LoadView(GameBean game) {
        super(game);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, so its width in pixels follows the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xffffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a twelfth of the shorter side; for example, a 1080 by 1920 view gets a
        // radius of 90 pixels.
        float radius = Math.min(getWidth(), getHeight()) / 12f;
        bounds.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        // One turn every 1.08 s; the next frame is asked for only while the view is drawn.
        canvas.drawArc(bounds, (SystemClock.uptimeMillis() / 3) % 360, 270, false, paint);
        // A 40 ms delay gives about 25 redraws a second.
        postInvalidateDelayed(40);
    }
}

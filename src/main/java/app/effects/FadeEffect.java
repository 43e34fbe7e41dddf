/*
 * Draws an icon or a panel chosen by the inherited state, with a short half-transparent lead-in.
 * frames counts draws since setActive(true) last reset it. While it is under 5, each draw adds one
 * and uses alpha 125. After that, drawing is fully opaque. setActive(false) leaves frames
 * untouched.
 */
package app.effects;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.widget.Brush;
import app.widget.FloatingBall;

public final class FadeEffect extends FloatingBall {
    public boolean active;
    /**
     * A single counter serves every state, so changing state without calling setActive(true) does
     * not restart the lead-in.
     */
    public int frames;
    public Brush paint;

    public FadeEffect(GameBean bean) {
        super(bean);
    }

    // The first five frames are drawn half transparent.
    public final void drawFading(Canvas canvas, int brushId) {
        if (this.frames < 5) {
            this.frames++;
            drawIconAlpha(canvas, brushId, this.positionX, this.positionY, 125);
        } else {
            drawIcon(canvas, brushId, this.positionX, this.positionY);
        }
    }

    /**
     * State 1 draws icon 3; state 10 and any value not listed draw nothing.
     */
    public final void drawState(Canvas canvas) {
        if(this.state != 1) {
            if(this.state == 2) {
                drawFading(canvas, 6);
            } else if (this.state == 3) {
                drawFading(canvas, 9);
            } else if (this.state == 4) {
                // State 4 draws a panel instead of an icon, so it repeats the five-frame rule
                // through the alpha of the paint field. That field must be assigned before state 4
                // is drawn.
                if(this.frames < 5) {
                    this.frames++;
                    this.paint.setAlpha(125);
                } else {
                    this.paint.setAlpha(255);
                }
                drawPanel(canvas, this.positionX, this.positionY, 230, 100, this.paint);
            } else if (this.state == 5) {
                drawFading(canvas, 10);
            } else if (this.state == 6) {
                drawFading(canvas, 12);
            } else if (this.state == 7) {
                drawFading(canvas, 13);
            } else if (this.state == 8) {
                drawFading(canvas, 14);
            } else if (this.state == 9) {
                drawFading(canvas, 16);
            } else if (this.state == 11) {
                drawFading(canvas, 17);
            } else if (this.state == 12) {
                drawFading(canvas, 18);
            } else if (this.state == 14) {
                drawFading(canvas, 48);
            } else if (this.state == 13) {
                drawFading(canvas, 57);
            }
        } else {
            drawFading(canvas, 3);
        }
    }

    /**
     * Only activation resets frames, so each switch to active gives five fresh half-transparent
     * draws.
     */
    public final void setActive(boolean value) {
        this.active = value;
        if(this.active) {
            this.frames = 0;
        }
    }
}

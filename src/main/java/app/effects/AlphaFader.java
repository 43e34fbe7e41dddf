/*
 * Fades a screen-wide layer by stepping an alpha value through the inherited state field. Callers
 * alternate updateAlpha, which moves alpha and switches state when a fade ends, with drawAlpha,
 * which paints according to the same state. The variant fixed at construction picks one of two
 * state machines. Variant 0 fades in during state 2 and ends in 1, and fades out during 3 and ends
 * in 4. Any other variant goes from 1 to 4 (fade in) to 2 (hold), and from 3 to 5 (fade out) to 0.
 */
package app.effects;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.render.CanvasUtil;
import app.widget.Brush;
import app.widget.FloatingBall;

public final class AlphaFader extends FloatingBall {
    public final int variant;
    public final GameBean bean;
    /**
     * updateAlpha keeps this within 0..255 by clamping at the end of each fade, but nothing clamps
     * a value written directly.
     */
    public int alpha;

    public AlphaFader(GameBean bean, int variant) {
        super(bean);
        this.variant = variant;
        this.bean = bean;
    }

    public final void drawAlpha(Canvas canvas) {
        switch (variant) {
            case 0:
                if (this.state == 1 || this.state == 2 || this.state == 3) {
                    CanvasUtil.drawAtScreen(canvas, brush(7), bean.screen);
                    // Variant 0 draws brush 7 across the screen unchanged; only the icon takes the
                    // current alpha.
                    drawIconAlpha(canvas, 2, this.positionX, this.positionY, this.alpha);
                }
                break;
            default:
                if (this.state == 1 || this.state == 4 || this.state == 3 || this.state == 5 || this.state == 2) {
                    // The brush alpha is set on every draw, so it always matches the current fade
                    // level rather than any earlier value.
                    Brush paint = brush(11);
                    paint.setAlpha(this.alpha);
                    CanvasUtil.drawAtScreen(canvas, paint, bean.screen);
                }
                break;
        }
    }

    /**
     * Steps use integer division. With variant 0, state 2, alpha 250 and deltaTime 80, alpha
     * becomes 260, is clamped to 255, and state becomes 1. A deltaTime below 8 changes nothing in
     * variant 0.
     */
    public final void updateAlpha(long deltaTime) {
        switch (variant) {
            case 0:
                if (this.state == 2) {
                    this.alpha += (deltaTime / 8);
                    if (this.alpha > 255) {
                        this.alpha = 255;
                        this.state = 1;
                    }
                } else if (this.state == 3) {
                    this.alpha -= (deltaTime / 8);
                    if (this.alpha < 0) {
                        this.alpha = 0;
                        this.state = 4;
                    }
                }
                break;
            default:
                if (this.state == 1) {
                    this.alpha = 0;
                    this.state = 4;
                } else if (this.state == 4) {
                    this.alpha += (deltaTime / 2);
                    if (this.alpha > 255) {
                        this.alpha = 255;
                        this.state = 2;
                    }
                } else if (this.state == 3) {
                    this.alpha = 255;
                    this.state = 5;
                } else if (this.state == 5) {
                    // Large gaps are capped at 25 per call. A deltaTime of 1000 subtracts 25
                    // rather than 500, so one slow frame cannot end the fade-out at once.
                    if (deltaTime > 255) {
                        this.alpha -= 25;
                    } else {
                        this.alpha -= (deltaTime / 2);
                    }
                    if (this.alpha < 0) {
                        this.alpha = 0;
                        this.state = 0;
                    }
                } else if (this.state == 2) {
                    this.alpha = 255;
                }
                break;
        }
    }
}

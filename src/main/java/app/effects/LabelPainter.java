/*
 * Paints a label chosen by the mode given at construction and by the inherited state. In mode 0 it
 * draws one of two icons, or brush 7 over the bean's screen. In every other mode it draws text,
 * painting each string twice with two brushes, the second over the first. Texts either come from
 * payload or are fixed entries and positions in AssetConstants.
 */
package app.effects;

import android.graphics.Canvas;

import com.game.core.GameBean;

import assets.AssetConstants;
import app.render.CanvasUtil;
import app.widget.FloatingBall;

public final class LabelPainter extends FloatingBall {
    public final int mode;
    /**
     * For any mode except 1, the constructor sets this to the GameBean. In mode 1 it stays null
     * until the caller assigns it.
     */
    public Object payload;

    public LabelPainter(GameBean bean, int mode) {
        super(bean);
        this.mode = mode;
        if (mode != 1) {
            this.payload = bean;
        }
    }

    public final void drawLabel(Canvas canvas) {
        switch (mode) {
            // Only mode 0 takes this branch, and its state 2 casts payload back to the GameBean.
            case 0:
                if (this.state == 0) {
                    drawIcon(canvas, 1, this.positionX, this.positionY);
                } else if (this.state == 1) {
                    drawIcon(canvas, 4, this.positionX, this.positionY);
                } else if (this.state == 2) {
                    CanvasUtil.drawAtScreen(canvas, brush(7), ((GameBean) this.payload).screen);
                }
                break;
            // Every mode other than 0 lands here, and states 1 and 2 cast payload to String. So
            // payload must hold a String before those states are drawn.
            default:
                if (this.state == 1) {
                    drawText(canvas, (String) this.payload, this.positionX, this.positionY, brush(8));
                } else if (this.state == 2) {
                    drawText(canvas, (String) this.payload, this.positionX, this.positionY, brush(28));
                    drawText(canvas, (String) this.payload, this.positionX, this.positionY, brush(27));
                } else if (this.state == 3) {
                    drawText(canvas, AssetConstants.HINT_TEXT, AssetConstants.HINT_POSITION[0], AssetConstants.HINT_POSITION[1], brush(25));
                    drawText(canvas, AssetConstants.HINT_TEXT, AssetConstants.HINT_POSITION[0], AssetConstants.HINT_POSITION[1], brush(24));
                } else if (this.state == 4) {
                    drawShadowedText(canvas, AssetConstants.TITLE_TEXT, AssetConstants.TITLE_POSITION);
                } else if (this.state == 5) {
                    // LABEL_POSITIONS must have at least as many entries as LABEL_TEXTS, because
                    // both are indexed by the same i. The footer loop below has the same rule.
                    for (int i = 0; i < AssetConstants.LABEL_TEXTS.length; i++) {
                        drawShadowedText(canvas, AssetConstants.LABEL_TEXTS[i], AssetConstants.LABEL_POSITIONS[i]);
                    }
                } else if (this.state == 6) {
                    for (int i = 0; i < AssetConstants.FOOTER_TEXTS.length; i++) {
                        drawShadowedText(canvas, AssetConstants.FOOTER_TEXTS[i], AssetConstants.FOOTER_POSITIONS[i]);
                    }
                }
                break;
        }
    }

    /**
     * The order matters: brush 10 is drawn first and brush 9 is painted over it at the same spot.
     */
    public final void drawShadowedText(Canvas canvas, String text, int[] position) {
        drawText(canvas, text, position[0], position[1], brush(10));
        drawText(canvas, text, position[0], position[1], brush(9));
    }
}

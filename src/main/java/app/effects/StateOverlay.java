/*
 * Draws the icon for the inherited state at the ball's position. When showGlow is set, states 8 to
 * 12 first draw an extra icon underneath. States 2 to 5 draw and return at once. The other listed
 * states pick an iconId for one shared draw at the end, and any state not listed draws nothing.
 */
package app.effects;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.widget.FloatingBall;

public final class StateOverlay extends FloatingBall {
    /**
     * The glow icon is 65 for states 8 to 10 and 64 for states 11 and 12. It is drawn before the
     * main icon, so it sits underneath.
     */
    public boolean showGlow;
    /**
     * Only state 9 reads this flag.
     */
    public boolean available;

    public StateOverlay(GameBean bean) {
        super(bean);
    }

    public final void drawStateOverlay(Canvas canvas) {
        // Every branch that reaches the final draw assigns this, and the branches that draw their
        // own icon return first.
        int iconId;
        if(this.state == 1) {
            iconId = 7;
        } else if(this.state == 2) {
            drawIcon(canvas, 8, this.positionX, this.positionY);
            return;
        } else if(this.state == 3) {
            drawIcon(canvas, 5, this.positionX, this.positionY);
            return;
        } else if(this.state == 4) {
            drawIcon(canvas, 11, this.positionX, this.positionY);
            return;
        } else if(this.state == 5) {
            drawIcon(canvas, 15, this.positionX, this.positionY);
            return;
        } else if(this.state == 6) {
            iconId = 58;
        } else if(this.state == 7) {
            iconId = 59;
        } else if(this.state == 8) {
            if(this.showGlow) {
                drawIcon(canvas, 65, this.positionX, this.positionY);
            }
            iconId = 60;
        } else if(this.state == 9) {
            if(this.showGlow) {
                drawIcon(canvas, 65, this.positionX, this.positionY);
            }
            // Icon 61 is always drawn. Icon 67 goes on top of it only while available is false.
            drawIcon(canvas, 61, this.positionX, this.positionY);
            if(this.available) return;
            else iconId = 67;
        } else if(this.state == 10) {
            if(this.showGlow) {
                drawIcon(canvas, 65, this.positionX, this.positionY);
            }
            iconId = 73;
        } else if(this.state == 11) {
            if(this.showGlow) {
                drawIcon(canvas, 64, this.positionX, this.positionY);
            }
            iconId = 62;
        } else if(this.state == 12) {
            if(this.showGlow) {
                drawIcon(canvas, 64, this.positionX, this.positionY);
            }
            iconId = 63;
        } else if(this.state == 13) {
            iconId = 71;
        } else if(this.state == 14) {
            iconId = 72;
        } else if(this.state == 15) {
            iconId = 74;
        } else {
            // States 0, 16 and above, and negative values fall here and draw nothing.
            return;
        }
        drawIcon(canvas, iconId, this.positionX, this.positionY);
    }
}

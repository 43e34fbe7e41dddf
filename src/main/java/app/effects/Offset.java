/*
 * Adds a mutable x and y offset pair to the inherited ball state.
 */
package app.effects;

import com.game.core.GameBean;

import app.widget.FloatingBall;

public final class Offset extends FloatingBall {
    public int offsetX;
    public int offsetY;

    public Offset(GameBean gameBean) {
        super(gameBean);
    }
}

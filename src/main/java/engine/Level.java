/*
 * Base for the game's screens. start and handle are final entry points that forward to load and
 * sendCommand; tick, draw and onTouch do nothing unless a subclass overrides them.
 */
package engine;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 * What the loop in CoreController drives: load on a switch, update every frame, tick every 200 ms,
 * draw on the surface, touches in layout units, and the commands and keys MainActivity passes on.
 */
public abstract class Level {
    public final GameBean gameBean;
    public int state;

    public Level(GameBean gameBean) {
        this.gameBean = gameBean;
    }

    public abstract void load();

    public final void start() {
        load();
    }

    public abstract void update(long delta);

    /**
     * Empty by default, so levels without periodic work need no override.
     */
    public void tick() {
    }

    public final void handle(int command) {
        sendCommand(command);
    }

    public abstract void sendCommand(int command);

    public abstract void onBackPressed();

    public abstract void reset();

    public void draw(Canvas canvas) {
    }

    public void onTouch(float x, float y, MotionEvent event) {
    }
}

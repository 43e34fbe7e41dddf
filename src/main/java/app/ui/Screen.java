/*
 * Adapts Level's callbacks to simpler hooks. load calls init, each update(delta) calls update()
 * then advance(delta), onBackPressed calls onBack, and reset calls pause. The adapters are final,
 * so subclasses override only the hooks, and init is the one they must provide.
 */
package app.ui;

import com.game.core.GameBean;

import engine.Level;

/**
 * Level hooks of the menu, viewer and splash screens.
 */
public abstract class Screen extends Level {

    public Screen(GameBean gameBean) {
        super(gameBean);
    }

    public abstract void init();

    public void update() {
    }

    public void advance(long timeMillis) {
    }

    @Override
    public void sendCommand(int command) {
    }

    public void onBack() {
    }

    public void pause() {
    }

    @Override
    public final void load() {
        init();
    }

    @Override
    public final void update(long delta) {
        update();
        advance(delta);
    }

    @Override
    public final void onBackPressed() {
        onBack();
    }

    @Override
    public final void reset() {
        pause();
    }
}

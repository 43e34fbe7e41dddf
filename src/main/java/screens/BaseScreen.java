/*
 * Maps Level's hooks onto screen-style ones. load runs createWidgets, and update runs update()
 * then tick(delta) on every frame. Commands, back and reset go to onMessage, onStop and onResume.
 */
package screens;

import com.game.core.GameBean;

import engine.Level;

/**
 * Level hooks of the camera setup screen.
 */
public abstract class BaseScreen extends Level {

    public BaseScreen(GameBean gameBean) {
        super(gameBean);
    }

    public abstract void createWidgets();

    public void update() {
    }

    /**
     * This overloads Level.tick() rather than overriding it, so it runs from update on every frame
     * while Level.tick() keeps its empty body.
     */
    public void tick(long delta) {
    }

    public void onMessage(int msg) {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    @Override
    public final void load() {
        createWidgets();
    }

    @Override
    public final void update(long delta) {
        update();
        tick(delta);
    }

    @Override
    public final void sendCommand(int command) {
        onMessage(command);
    }

    @Override
    public final void onBackPressed() {
        onStop();
    }

    @Override
    public final void reset() {
        onResume();
    }
}

/*
 * Screen that plays a fixed fade sequence on one AlphaFader and then asks the game for screen
 * index 2. Each update call advances its own state: 0 starts fader state 2, 1 waits for the fader
 * to report 1, 2 counts five updates, and 3 waits for fader state 4.
 */
package app.dialog;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.effects.AlphaFader;
import app.ui.Screen;

public final class CountdownScreen extends Screen {
  public AlphaFader animator;
  public int frames;

  @Override
  public final void update() {
    int state = this.state;

    if (state == 0) {
      animator.setState(2);
      this.state = 1;
    }
    else if (state == 1) {
      if (animator.state == 1) {
        animator.setState(1);
        this.state = 2;
      }
    }
    else if (state == 2) {
      int f = ++frames;

      if (f == 5) {
        animator.setState(3);
        this.state = 3;
      }
    }
    else if (state == 3 && animator.state == 4) {
      // The request is repeated on every update while the fader stays in state 4, because this
      // screen never leaves state 3.
      gameBean.requestedIndex = 2;
    }
  }

  @Override
  public final void advance(long timeMillis) {
    animator.updateAlpha(timeMillis);
  }

  @Override
  public final void draw(Canvas canvas) {
    animator.drawAlpha(canvas);
  }

  @Override
  public final void init() {
    animator = new AlphaFader(gameBean, 0);
  }

  public CountdownScreen(GameBean game)
  { super(game); }
}

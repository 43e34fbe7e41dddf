/*
 * Watches system UI visibility and posts message 22 to the activity's handler whenever the
 * fullscreen flag is cleared, which happens when the status bar can show again.
 */
package app.dialog;

import android.view.View;

import com.game.wifiwebcam2.MainActivity;

/**
 * Before API 30: when the system bars leave full screen, asks the activity to hide them.
 */
public final class VisibilityListener implements View.OnSystemUiVisibilityChangeListener {
  public final MainActivity activity;

  public VisibilityListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onSystemUiVisibilityChange(int visibility) {
    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
      activity.handler.sendEmptyMessage(22);
    }
  }
}

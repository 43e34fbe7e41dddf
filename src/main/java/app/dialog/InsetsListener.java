/*
 * Watches window inset changes and posts message 22 to the activity's handler whenever the status
 * or navigation bars are visible.
 */
package app.dialog;

import android.view.View;
import android.view.WindowInsets;

import com.game.wifiwebcam2.MainActivity;

/**
 * API 30+: when the status or navigation bar shows again, asks the activity to hide them.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
  public final MainActivity activity;

  public InsetsListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    if (insets.isVisible(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars())) {
      activity.handler.sendEmptyMessage(22);
    }
    // Passing the insets on to the view keeps its default inset handling.
    return view.onApplyWindowInsets(insets);
  }
}

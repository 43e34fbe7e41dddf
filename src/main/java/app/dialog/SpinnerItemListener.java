package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.game.wifiwebcam2.MainActivity;

/**
 * Encoder dialog: kind 0 is the type spinner (errorCode, then the names are refilled), kind 1 the
 * name spinner (stateA, then the colour formats are refilled).
 */
public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
  public final MainActivity activity;
  public final View dialogContent;
  public final int kind;

  public SpinnerItemListener(MainActivity activity, View dialogContent, int kind) {
    this.activity = activity;
    this.dialogContent = dialogContent;
    this.kind = kind;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (kind == 0) {
      activity.gameBean.errorCode = position;
      activity.populateNameSpinner(dialogContent);
    } else {
      activity.gameBean.stateA = position;
      activity.populateFormatSpinner(dialogContent);
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
  }
}

/*
 * Shared listener for the encoder dialog's two spinners, told apart by kind; any kind other than 0
 * acts as the name spinner. A selection is stored in gameBean, and the next spinner down is then
 * refilled from dialogContent.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.game.wifiwebcam2.MainActivity;

/**
 * Encoder dialog: kind 0 is the type spinner (encoderTypeIndex, then the names are refilled),
 * kind 1 the name spinner (encoderNameIndex, then the colour formats are refilled).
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
      // The index is stored before the refill, so gameBean already holds the new type when the
      // name list is rebuilt.
      activity.gameBean.encoderTypeIndex = position;
      activity.populateNameSpinner(dialogContent);
    } else {
      activity.gameBean.encoderNameIndex = position;
      activity.populateFormatSpinner(dialogContent);
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
  }
}

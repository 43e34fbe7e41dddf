package app.dialog;

import android.util.Range;
import android.util.Size;
import android.view.View;
import android.widget.AdapterView;

import app.camera.CodecCapability;
import app.notification.EncoderSizeSelector;
import com.game.core.GameBean;
import com.game.wifiwebcam2.MainActivity;
import workers.GameSettingsSpinners;

import java.util.Vector;

/**
 * mode 0 stores the position into fpsRangeIndex and mode 1 into sizeIndex. Mode 2 switches camera,
 * and any other mode writes MainActivity's colorFormatIndex.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
   public final int mode;
   public final Object target;

   public SpinnerSelectionListener(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent) {}

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      switch (mode) {
         case 0:
            ((GameBean) ((GameSettingsSpinners) target).gameBean).fpsRangeIndex = position;
            break;
         case 1:
            ((GameBean) ((GameSettingsSpinners) target).gameBean).sizeIndex = position;
            break;
         case 2:
            GameSettingsSpinners spinners = (GameSettingsSpinners) target;
            EncoderSizeSelector store = ((GameBean) spinners.gameBean).encoderSelector;
            // The rate and size are read before cameraIndex changes so the old choice can be found
            // in the new camera's lists. If no FPS range upper bound equals the old value, index 0
            // is used.
            int maxFps = store.getMaxFps();
            Size currentSize = store.getCurrentSize();
            ((GameBean) spinners.gameBean).cameraIndex = position;
            store.updateSupportedSizes();
            // cameraIndex indexes formats in the camera order initialize built.
            Range[] fpsRanges = ((CodecCapability) ((Vector) store.formats).get(((GameBean) store.settings).cameraIndex)).fpsRanges;
            int matchedIndex = 0;
            for (int i = 0; i < fpsRanges.length; i++) {
               if ((Integer) fpsRanges[i].getUpper() == maxFps) {
                  matchedIndex = i;
                  break;
               }
            }
            int sizeIndex = store.indexOfSize(currentSize);
            ((GameBean) spinners.gameBean).fpsRangeIndex = matchedIndex;
            ((GameBean) spinners.gameBean).sizeIndex = sizeIndex;
            spinners.setupRangeSpinner();
            spinners.setupSizeSpinner();
            break;
         default:
            ((MainActivity) target).gameBean.colorFormatIndex = position;
            break;
      }
   }
}

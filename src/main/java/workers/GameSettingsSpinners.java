/*
 * Fills three spinners from a GameBean's encoder data: one lists the frame-rate ranges of the
 * selected codec entry, one lists supported sizes as width x height, and the one in fpsSpinner
 * lists each codec entry's lensFacingLabel. Each spinner is placed by scaling fixed bounds with
 * the screen scale. It gets its saved index from the bean, reset to 0 when past the end, and a
 * SpinnerSelectionListener with id 0, 1 or 2. Picking a size stores its index and rebuilds all
 * three.
 */
package workers;

import android.accounts.Account;
import android.content.ComponentName;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import app.dialog.SpinnerSelectionListener;
import app.dialog.StringSpinnerAdapter;

import app.camera.CodecCapability;
import app.notification.EncoderSizeSelector;

import com.game.core.GameBean;

import collections.ValueSet;

import client.ClientConfig;

import common.RequestOptions;

import remote.ServiceBinder;

import assets.AssetConstants;

import engine.ScreenScaleConfig;

import java.util.Vector;

public final class GameSettingsSpinners {
   /**
    * Holds a Spinner when built from a GameBean and a ServiceBinder when built by the third
    * constructor; every use casts it.
    */
   public Object rangeSpinner;
   public Object sizeSpinner;
   public Object fpsSpinner;
   public Object gameBean;
   /**
    * Cast to ScreenScaleConfig by applyLayout, so it must hold one before any spinner is set up.
    */
   public final Object scale;
   public GameSettingsSpinners() {
      this.scale= RequestOptions.DEFAULT;
   }
   public GameSettingsSpinners(Spinner spinner1, Spinner spinner2, Spinner spinner3, GameBean gameBean) {

      this.rangeSpinner = spinner1;
      this.sizeSpinner = spinner2;
      this.fpsSpinner = spinner3;
      this.gameBean = gameBean;

      this.scale= gameBean.screen;

      this.setupSpinners();
   }
   public GameSettingsSpinners(ServiceBinder service, SessionCallback callback, ComponentName componentName) {

      this.gameBean = new Object();
      this.rangeSpinner = service;
      this.sizeSpinner = callback;
      this.fpsSpinner = componentName;

      this.scale= null;

   }
   /**
    * Builds the range and size spinners first; setupRangeSpinner indexes the formats list with the
    * settings' cameraIndex before the reset below runs, so that index must already be in range.
    */
   public final void setupSpinners() {

      setupRangeSpinner();
      setupSizeSpinner();

      applyLayout((Spinner)fpsSpinner, AssetConstants.codecSpinnerBounds);

      EncoderSizeSelector store = ((GameBean) gameBean).encoderSelector;
      int count = ((Vector) store.formats).size();
      String[] spinnerData = new String[count];

      for (int i = 0; i < count; i++) {
         CodecCapability codec = (CodecCapability) ((Vector) store.formats).get(i);
         spinnerData[i] = codec.lensFacingLabel;
      }

      StringSpinnerAdapter adapter = new StringSpinnerAdapter(((Spinner)fpsSpinner).getContext(), spinnerData);
      ((Spinner)fpsSpinner).setAdapter(adapter);


      // With an empty list nothing is selected and cameraIndex is left as it is; with 3 entries
      // and cameraIndex 5 the index is reset to 0 and entry 0 is selected.
      if(count > 0) {
         GameBean bean = (GameBean) gameBean;
         if(bean.cameraIndex < count){
            ((Spinner)fpsSpinner).setSelection(bean.cameraIndex);

         }else {
            bean.cameraIndex = 0;
            ((Spinner)fpsSpinner).setSelection(0);
         }

      }


      ((Spinner)fpsSpinner).setVisibility(View.VISIBLE);
      ((Spinner)fpsSpinner).setClickable(true);
      ((Spinner)fpsSpinner).setOnItemSelectedListener(new SpinnerSelectionListener(2,  this));

   }
   public final void setupRangeSpinner() {

      applyLayout((Spinner)rangeSpinner, AssetConstants.rangeSpinnerBounds);

      EncoderSizeSelector store = ((GameBean) gameBean).encoderSelector;
      // The codec entry is chosen by the cameraIndex of store.settings, not read from gameBean
      // directly.
      Range[] ranges = ((CodecCapability) ((Vector) store.formats).get(((GameBean) store.settings).cameraIndex)).fpsRanges;
      int count = ranges.length;
      String[] spinnerData1 = new String[count];


      for (int i = 0; i < count; i++) {
         spinnerData1[i] = ranges[i].getUpper()+"";
      }

      // Reads the same list again to build the second label array, so both arrays have the same
      // length.
      EncoderSizeSelector store2 = ((GameBean) gameBean).encoderSelector;
      Range[] ranges2 = ((CodecCapability) ((Vector) store2.formats).get(((GameBean) store2.settings).cameraIndex)).fpsRanges;
      int rangeCount = ranges2.length;
      String[] spinnerData2 = new String[rangeCount];

      for (int i = 0; i < rangeCount; i++) {
         // A range of 15 to 30 gives "30" in the first array and "15 ~ 30" here.
         spinnerData2[i] = ranges2[i].getLower()+" ~ "+ranges2[i].getUpper();
      }

      StringSpinnerAdapter adapter = new StringSpinnerAdapter(((Spinner)rangeSpinner).getContext(), spinnerData1,spinnerData2);
      ((Spinner)rangeSpinner).setAdapter(adapter);


      // The range selection is kept in fpsRangeIndex and reset to 0 when it falls outside the list.
      if(count > 0) {
         GameBean bean = (GameBean) gameBean;
         if(bean.fpsRangeIndex < count){
            ((Spinner)rangeSpinner).setSelection(bean.fpsRangeIndex);

         }else {
            bean.fpsRangeIndex = 0;
            ((Spinner)rangeSpinner).setSelection(0);
         }

      }


      ((Spinner)rangeSpinner).setVisibility(View.VISIBLE);
      ((Spinner)rangeSpinner).setClickable(true);
      ((Spinner)rangeSpinner).setOnItemSelectedListener(new SpinnerSelectionListener(0,  this));

   }
   public final void setupSizeSpinner() {

      applyLayout((Spinner)sizeSpinner, AssetConstants.sizeSpinnerBounds);

      EncoderSizeSelector store = ((GameBean) gameBean).encoderSelector;
      int count = ((Vector) store.sizes).size();
      String[] spinnerData = new String[count];

      for (int i = 0; i < ((Vector) store.sizes).size(); i++) {
         Size size = (Size) ((Vector) store.sizes).get(i);
         // A 1920 by 1080 size is shown as "1920x1080".
         spinnerData[i] = size. getWidth()+"x"+ size.getHeight();
      }

      StringSpinnerAdapter adapter = new StringSpinnerAdapter(((Spinner)sizeSpinner).getContext(), spinnerData);
      ((Spinner)sizeSpinner).setAdapter(adapter);


      // The size selection is kept in sizeIndex, with the same reset rule.
      if(count > 0) {
         GameBean bean = (GameBean) gameBean;
         if(bean.sizeIndex < count){
            ((Spinner)sizeSpinner).setSelection(bean.sizeIndex);

         }else {
            bean.sizeIndex = 0;
            ((Spinner)sizeSpinner).setSelection(0);
         }

      }


      ((Spinner)sizeSpinner).setVisibility(View.VISIBLE);
      ((Spinner)sizeSpinner).setClickable(true);
      ((Spinner)sizeSpinner).setOnItemSelectedListener(new SpinnerSelectionListener(1,  this));

   }
   /**
    * data holds left, top, width and height in unscaled units, and the spinner's existing layout
    * params are changed in place; with data {100, 50, 200, 40}, scaleX 1.5 and scaleY 2 the result
    * is left 150, top 100, width 300, height 80, each truncated toward zero by the int cast.
    */
   public final void applyLayout(Spinner spinner, int[] data) {

      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) spinner.getLayoutParams();
      lp.leftMargin = (int) ( data[0] * ((ScreenScaleConfig)scale).scaleX);
      lp.topMargin = (int) ( data[1] * ((ScreenScaleConfig)scale).scaleY);
      lp.width = (int) (data[2] * ((ScreenScaleConfig)scale).scaleX);
      lp.height = (int) ( data[3] * ((ScreenScaleConfig)scale).scaleY);

   }
   public final void onSizeSelected(Size size) {
      EncoderSizeSelector store = ((GameBean) gameBean).encoderSelector;
      // The sizes are refreshed before the lookup so the index matches the list that
      // setupSizeSpinner then shows.
      store.updateSupportedSizes();
      int index = store.indexOfSize(size);

      ((GameBean) gameBean).sizeIndex =  index;
      // Rebuilding re-applies all saved indexes, with any index at or past the end reset to 0.
      setupSpinners();
   }
   /**
    * Passes the fields, cast to the types ClientConfig's constructor takes, in the order gameBean,
    * rangeSpinner, sizeSpinner, fpsSpinner, scale.
    */
   public final ClientConfig buildRequest() {
      ClientConfig request = new ClientConfig((Account) gameBean, (ValueSet) rangeSpinner, (String) sizeSpinner, (String) fpsSpinner, (RequestOptions) scale);
      return request;
   }
}

/*
 * Runs the webcam setup screen as a state machine held in state. update advances it once per
 * frame, while onTouch and onMessage only set button flags or the cancelRequested, configDone and
 * serviceReady booleans that update reads later. initialize lists the AVC and HEVC encoders and
 * the cameras into an EncoderSizeSelector and shows the settings toggles in state 1. A start press
 * then walks through states 10 and 2 (waiting for messages 21 and 16), 3 (overlay permission), 4
 * and 5 (service start and socket setup), then 6 or 7, and finally preview state 8. Exits go
 * through state 9 and failures through error state 11, with commands sent as empty messages on
 * bean.mainHandler and on the service's handler.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.provider.Settings;
import android.util.Size;
import android.view.MotionEvent;

import app.camera.CodecCapability;
import app.camera.VideoCodecInfo;
import app.effects.AlphaFader;
import app.effects.FadeEffect;
import app.effects.LabelPainter;
import app.effects.OrbitEffect;
import app.effects.StateOverlay;
import app.notification.EncoderSizeSelector;
import app.session.ClientEntry;
import app.session.HandlerHolder;
import app.session.SocketManager;
import assets.AssetConstants;
import com.game.core.GameBean;
import com.game.window.WebcamService;
import screens.BaseScreen;
import workers.GameSettingsSpinners;

import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

public final class WebcamScreen extends BaseScreen {
   public LabelPainter backgroundView, modeBar;
   public FadeEffect overlayPermissionButton, stopButton, switchButton, settingsButton, startButton;
   public StateOverlay audioLabel, videoLabel, avcToggle, hevcToggle, chosenEncoderToggle,
           audioOnToggle, audioOffToggle, fpsLabel, resolutionLabel, lensFacingLabel;
   public OrbitEffect titleView;
   public AlphaFader progressBar;
   /**
    * Copied from bean.webcamService in state 0, state 4 and connectWebcam. States 5 to 8 and
    * enterErrorState dereference it without a null check; they are only reached after one of those
    * copies found a service.
    */
   public WebcamService webcamService;
   /**
    * Only onTouch and onMessage set these flags; initialize clears them, so a retry from the error
    * state waits in states 6, 10 and 2 again.
    */
   public boolean cancelRequested, configDone, serviceReady;

   public WebcamScreen(GameBean bean) {
      super(bean);
   }

   @Override
   public final void createWidgets() {
      // Builds every widget with its normal and pressed or glow images. Apart from backgroundView
      // and progressBar, modes are set later by initialize, enterPreviewState and the state steps.
      GameBean bean = gameBean;
      backgroundView = new LabelPainter(bean, 0);
      backgroundView.setMode(0);
      titleView = new OrbitEffect(bean);
      titleView.setImage(AssetConstants.TITLE);
      progressBar = new AlphaFader(bean, 1);
      progressBar.setMode(3);
      modeBar = new LabelPainter(bean, 1);
      overlayPermissionButton = new FadeEffect(bean);
      overlayPermissionButton.setImage(AssetConstants.OVERLAY_PERMISSION_BUTTON);
      overlayPermissionButton.setPressedImage(AssetConstants.OVERLAY_PERMISSION_BUTTON_PRESSED);
      stopButton = new FadeEffect(bean);
      stopButton.setImage(AssetConstants.STOP_BUTTON);
      stopButton.setPressedImage(AssetConstants.STOP_BUTTON_PRESSED);
      switchButton = new FadeEffect(bean);
      switchButton.setImage(AssetConstants.SWITCH_BUTTON);
      switchButton.setPressedImage(AssetConstants.SWITCH_BUTTON_PRESSED);
      settingsButton = new FadeEffect(bean);
      settingsButton.setImage(AssetConstants.SETTINGS_BUTTON);
      settingsButton.setPressedImage(AssetConstants.SETTINGS_BUTTON_PRESSED);
      startButton = new FadeEffect(bean);
      startButton.setImage(AssetConstants.START_BUTTON);
      startButton.setPressedImage(AssetConstants.START_BUTTON_PRESSED);
      audioLabel = new StateOverlay(bean);
      audioLabel.setImage(AssetConstants.AUDIO_LABEL);
      videoLabel = new StateOverlay(bean);
      videoLabel.setImage(AssetConstants.VIDEO_LABEL);
      avcToggle = new StateOverlay(bean);
      avcToggle.setImage(AssetConstants.AVC_TOGGLE);
      avcToggle.setGlowImage(AssetConstants.AVC_TOGGLE_GLOW);
      hevcToggle = new StateOverlay(bean);
      hevcToggle.setImage(AssetConstants.HEVC_TOGGLE);
      hevcToggle.setGlowImage(AssetConstants.HEVC_TOGGLE_GLOW);
      chosenEncoderToggle = new StateOverlay(bean);
      chosenEncoderToggle.setImage(AssetConstants.CHOSEN_ENCODER_TOGGLE);
      chosenEncoderToggle.setGlowImage(AssetConstants.CHOSEN_ENCODER_TOGGLE_GLOW);
      audioOnToggle = new StateOverlay(bean);
      audioOnToggle.setImage(AssetConstants.AUDIO_ON_TOGGLE);
      audioOnToggle.setGlowImage(AssetConstants.AUDIO_ON_TOGGLE_GLOW);
      audioOffToggle = new StateOverlay(bean);
      audioOffToggle.setImage(AssetConstants.AUDIO_OFF_TOGGLE);
      audioOffToggle.setGlowImage(AssetConstants.AUDIO_OFF_TOGGLE_GLOW);
      fpsLabel = new StateOverlay(bean);
      fpsLabel.setImage(AssetConstants.FPS_LABEL);
      resolutionLabel = new StateOverlay(bean);
      resolutionLabel.setImage(AssetConstants.RESOLUTION_LABEL);
      lensFacingLabel = new StateOverlay(bean);
      lensFacingLabel.setImage(AssetConstants.LENS_FACING_LABEL);
      // State 0 makes the first update choose between a fresh setup and resuming a service that is
      // already running.
      state = 0;
   }

   @Override
   public final void update() {
      GameBean bean = gameBean;
      if (state == 0) {
         WebcamService service = bean.webcamService;
         webcamService = service;
         // Service state 5 is what state 5 of this screen sets once the socket and handler thread
         // are running. A service already there skips setup and goes straight to preview state 8.
         if (service == null || service.state != 5) {
            initialize();
         } else {
            enterPreviewState();
         }
      } else if (state == 1) {
         // A touch in state 1 sets startButton.active. This step runs once per press because the
         // flag is cleared at the end.
         FadeEffect effect = startButton;
         if (!effect.active) {
            return;
         }
         // Mode 0 is applied to every settings toggle and label, along with startButton below,
         // once the start press is taken.
         audioLabel.setMode(0);
         videoLabel.setMode(0);
         avcToggle.setMode(0);
         hevcToggle.setMode(0);
         chosenEncoderToggle.setMode(0);
         audioOnToggle.setMode(0);
         audioOffToggle.setMode(0);
         fpsLabel.setMode(0);
         resolutionLabel.setMode(0);
         lensFacingLabel.setMode(0);
         bean.mainHandler.sendEmptyMessage(7);
         startButton.setMode(0);
         // audioMode holds the choice of the audio on and off toggles. A value of 1 (off) goes
         // straight to state 2; any other value first waits in state 10 for message 21.
         if (bean.audioMode == 1) {
            bean.mainHandler.sendEmptyMessage(16);
            state = 2;
         } else {
            bean.mainHandler.sendEmptyMessage(21);
            state = 10;
         }
         startButton.setActive(false);
      } else if (state == 10) {
         if (configDone) {
            bean.mainHandler.sendEmptyMessage(16);
            state = 2;
         }
      } else if (state == 2) {
         if (!serviceReady) {
            return;
         }
         // Settings.canDrawOverlays exists from API 23. Older devices are treated as already
         // having the permission.
         boolean hasOverlay = Build.VERSION.SDK_INT >= 23
                 ? Settings.canDrawOverlays(bean.getApplicationContext()) : true;
         if (!hasOverlay) {
            // Without the permission, the permission button gets mode 9 and the screen waits in
            // state 3.
            overlayPermissionButton.setMode(9);
            modeBar.setMode(3);
            state = 3;
         } else {
            connectWebcam();
         }
      } else if (state == 3) {
         // Message 9 is sent once per overlayPermissionButton press because active is cleared
         // right after.
         // The permission is polled every frame until it is granted.
         if (overlayPermissionButton.active) {
            bean.mainHandler.sendEmptyMessage(9);
            overlayPermissionButton.setActive(false);
         }
         boolean hasOverlay = Build.VERSION.SDK_INT >= 23
                 ? Settings.canDrawOverlays(bean.getApplicationContext()) : true;
         if (!hasOverlay) {
            return;
         }
         connectWebcam();
      } else if (state == 4) {
         // Polled every frame until a service object exists and reports state 1. The service is
         // then sent message 2 and the screen waits in state 5 for it to move on.
         WebcamService service = bean.webcamService;
         webcamService = service;
         if (service != null && service.state == 1) {
            service.handler.sendEmptyMessage(2);
            state = 5;
         }
      } else if (state == 5) {
         WebcamService service = webcamService;
         int svcState = service.state;
         if (svcState == 3) {
            // Service state 3: the screen wires up networking itself. The SocketManager from the
            // service's bean gets the service as listener and one ClientEntry under key 1 (index
            // 1) with the stored address and port, and then it starts.
            GameBean serviceBean = service.gameBean;
            SocketManager manager = serviceBean.socketManager;
            service.socketManager = manager;
            int port = serviceBean.serverPort;
            String address = serviceBean.serverAddress;
            manager.listener = service;
            ClientEntry entry = new ClientEntry();
            entry.port = port;
            entry.address = address;
            entry.index = 1;
            manager.clients.put(1, entry);
            manager.start();
            // The HandlerHolder is created lazily and its thread is started only when it is not
            // already running, so a second pass does not start a second thread.
            if (service.handlerHolder == null) {
               service.handlerHolder = new HandlerHolder(service.gameBean);
            }
            HandlerHolder holder = service.handlerHolder;
            if (!holder.running) {
               holder.prepare();
               new Thread(holder).start();
               holder.attach(holder);
            }
            // Marking the service as state 5 lets a later state 0 or connectWebcam skip setup and
            // go straight to preview.
            service.state = 5;
            modeBar.setMode(6);
            titleView.setMode(0);
            settingsButton.setMode(14);
            state = 7;
         } else if (svcState == 4) {
            // Service state 4 sends message 1 back to the service and parks in state 6 until a
            // touch or message 14 sets cancelRequested.
            service.handler.sendEmptyMessage(1);
            titleView.setMode(4);
            state = 6;
         } else if (svcState == 8) {
            enterErrorState();
         }
      } else if (state == 6) {
         // cancelRequested is set by a touch down in state 6 or by message 14 arriving in state 6.
         // Either leads to the exit path through state 9.
         if (!cancelRequested) {
            return;
         }
         progressBar.setMode(1);
         state = 9;
      } else if (state == 7) {
         WebcamService ws = webcamService;
         // While ws.active is true, or after a settings press, the screen enters preview. With
         // neither, it only watches for service state 6 (exit) or 7 (error).
         if (!ws.active) {
            if (!settingsButton.active) {
               int svcState = ws.state;
               if (svcState == 6) {
                  progressBar.setMode(1);
                  state = 9;
               } else if (svcState == 7) {
                  enterErrorState();
               }
               return;
            }
            // A settings press also sends message 7 to the service before preview.
            ws.handler.sendEmptyMessage(7);
         }
         enterPreviewState();
      } else if (state == 8) {
         // A stop press sends message 4 to the service and leaves through state 9. Otherwise
         // service state 7 means error and state 6 means exit.
         if (stopButton.active) {
            webcamService.handler.sendEmptyMessage(4);
            stopButton.setActive(false);
            progressBar.setMode(1);
            state = 9;
         } else {
            int svcState = webcamService.state;
            if (svcState == 7) {
               enterErrorState();
            } else if (svcState == 6) {
               progressBar.setMode(1);
               state = 9;
            }
         }
         // A switch press has already put progressBar in mode 1 in onTouch. Once progressBar
         // reports state 2, requestedIndex becomes -4 and the flag is cleared, so this happens
         // once per press.
         if (progressBar.state == 2 && switchButton.active) {
            bean.requestedIndex = -4;
            switchButton.setActive(false);
         }
      } else if (state == 9 && progressBar.state == 2) {
         WebcamService ws = webcamService;
         // State 9 can be entered from onMessage 14 before any service exists, so the service and
         // its handler are checked here.
         if (ws != null && ws.handler != null) {
            ws.handler.sendEmptyMessage(1);
         }
         bean.mainHandler.sendEmptyMessage(7);
         bean.requestedIndex = 2;
      }
   }

   /**
    * Tells the service message 1, gives stop and switch mode 0 and waits in state 11, where any
    * touch down reruns initialize. It needs webcamService to be set; its callers are states 5, 7
    * and 8.
    */
   public final void enterErrorState() {
      webcamService.handler.sendEmptyMessage(1);
      titleView.setMode(6);
      modeBar.setMode(0);
      stopButton.setMode(0);
      switchButton.setMode(0);
      state = 11;
   }

   public final void connectWebcam() {
      GameBean bean = gameBean;
      WebcamService service = bean.webcamService;
      webcamService = service;
      // Without a service in state 5, message 8 is sent to the main handler and state 4 polls for
      // the service to appear.
      if (service == null || service.state != 5) {
         modeBar.setMode(4);
         overlayPermissionButton.setMode(0);
         titleView.setMode(1);
         bean.mainHandler.sendEmptyMessage(8);
         state = 4;
      } else {
         enterPreviewState();
      }
   }

   /**
    * Builds the encoder and camera selector and stores it in bean.encoderSelector before state 1.
    * Touches in state 1 read getCurrentSize() from it.
    */
   public final void initialize() {
      GameBean bean = gameBean;
      cancelRequested = configDone = serviceReady = false;
      EncoderSizeSelector selector = new EncoderSizeSelector(bean);
      // The map goes from MIME type to a sorted map of codec name to VideoCodecInfo. A codec name
      // seen twice for one type keeps its last entry.
      selector.codecMap = new ConcurrentSkipListMap<>();
      // ALL_CODECS lists every codec, not just the regular set; decoders are skipped right below.
      MediaCodecList list = new MediaCodecList(MediaCodecList.ALL_CODECS);
      for (MediaCodecInfo codecInfo : list.getCodecInfos()) {
         if (!codecInfo.isEncoder()) {
            continue;
         }
         for (String type : codecInfo.getSupportedTypes()) {
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(type);
            // Only AVC and HEVC types are kept. An encoder with neither type adds nothing.
            if (type.equals("video/avc") || type.equals("video/hevc")) {
               VideoCodecInfo videoInfo = new VideoCodecInfo();
               codecInfo.getName();
               videoInfo.videoCapabilities = capabilities.getVideoCapabilities();
               int[] colorFormats = capabilities.colorFormats;
               Vector<Integer> supported = new Vector<>();
               // keep only flexible YUV 420 and surface input formats
               for (int cf : colorFormats) {
                  if (cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                        || cf == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                     supported.add(cf);
                  }
               }
               // A codec with neither of the kept color formats is still stored, with an empty
               // vector.
               videoInfo.colorFormats = supported;
               ConcurrentSkipListMap typeMap =
                       (ConcurrentSkipListMap) ((ConcurrentSkipListMap) selector.codecMap).get(type);
               if (typeMap == null) {
                  typeMap = new ConcurrentSkipListMap<>();
                  ((ConcurrentSkipListMap) selector.codecMap).put(type, typeMap);
               }
               typeMap.put(codecInfo.getName(), videoInfo);
            }
         }
      }
      // HEVC is enabled only when at least one HEVC encoder was found. This also decides
      // hevcToggle.available further down.
      selector.enabled = ((ConcurrentSkipListMap) selector.codecMap).get("video/hevc") != null;
      // "camera" is the value of Context.CAMERA_SERVICE.
      CameraManager cameraManager = (CameraManager) ((GameBean) selector.settings).getSystemService("camera");
      try {
         String[] cameraIds = cameraManager.getCameraIdList();
         // Cameras are appended in getCameraIdList order. That index is what GameBean.cameraIndex
         // selects.
         for (String id : cameraIds) {
            CodecCapability videoCodec = new CodecCapability();
            videoCodec.cameraId = id;
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // A missing LENS_FACING value, or a value outside front, back and external, leaves
            // lensFacingLabel unset.
            if (lensFacing != null) {
               String label;
               if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                  label = AssetConstants.LENS_FACING_LABELS[1];
                  videoCodec.lensFacingLabel = label;
               } else if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                  label = AssetConstants.LENS_FACING_LABELS[0];
                  videoCodec.lensFacingLabel = label;
               } else if (lensFacing == CameraCharacteristics.LENS_FACING_EXTERNAL) {
                  label = AssetConstants.LENS_FACING_LABELS[2];
                  videoCodec.lensFacingLabel = label;
               }
            }
            // Sizes are the camera outputs for YUV_420_888; fpsRanges are the auto-exposure target
            // ranges that SpinnerSelectionListener matches by upper bound.
            videoCodec.sizes = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.YUV_420_888);
            videoCodec.fpsRanges = characteristics.get(
                    CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            ((Vector) selector.formats).add(videoCodec);
         }
      } catch (CameraAccessException e) {
         // A camera access failure stops the scan. Cameras already added stay, and the index check
         // below keeps cameraIndex inside that shorter list when it can.
         e.printStackTrace();
      }
      // A stored camera index past the list (a camera since removed) goes back to the first camera.
      if (bean.cameraIndex >= ((Vector) selector.formats).size()) bean.cameraIndex = 0;
      selector.updateSupportedSizes();
      // Stored in the bean before state 1, because touches there call getCurrentSize() on it.
      bean.encoderSelector = selector;
      // Glow flags are set from the stored audioMode and encoderMode, so earlier choices show
      // again after a retry.
      syncTargetToggles();
      syncModeToggles();
      audioLabel.setMode(6);
      videoLabel.setMode(7);
      avcToggle.setMode(8);
      // hevcToggle.available gates HEVC touches in state 1. When no HEVC encoder exists it stays
      // false, so those touches fall through to the other toggles.
      if (selector.enabled) {
         hevcToggle.available = true;
      }
      hevcToggle.setMode(9);
      chosenEncoderToggle.setMode(10);
      audioOnToggle.setMode(11);
      audioOffToggle.setMode(12);
      fpsLabel.setMode(14);
      resolutionLabel.setMode(3);
      lensFacingLabel.setMode(13);
      startButton.setMode(2);
      titleView.setMode(0);
      // Message 6 is also resent by onResume while the screen is still in state 1.
      bean.mainHandler.sendEmptyMessage(6);
      state = 1;
   }

   @Override
   public final void draw(Canvas canvas) {
      // Drawing order is stacking order: titleView and progressBar come last and paint over
      // everything else.
      backgroundView.drawLabel(canvas);
      modeBar.drawLabel(canvas);
      overlayPermissionButton.drawState(canvas);
      stopButton.drawState(canvas);
      switchButton.drawState(canvas);
      settingsButton.drawState(canvas);
      audioLabel.drawStateOverlay(canvas);
      videoLabel.drawStateOverlay(canvas);
      avcToggle.drawStateOverlay(canvas);
      hevcToggle.drawStateOverlay(canvas);
      chosenEncoderToggle.drawStateOverlay(canvas);
      audioOnToggle.drawStateOverlay(canvas);
      audioOffToggle.drawStateOverlay(canvas);
      fpsLabel.drawStateOverlay(canvas);
      resolutionLabel.drawStateOverlay(canvas);
      lensFacingLabel.drawStateOverlay(canvas);
      startButton.drawState(canvas);
      titleView.drawOrbit(canvas);
      progressBar.drawAlpha(canvas);
   }

   @Override
   public final void onTouch(float x, float y, MotionEvent motionEvent) {
      GameBean bean;
      // Coordinates are truncated to ints for the contains tests.
      int px = (int) x;
      int py = (int) y;
      int action = motionEvent.getAction();
      bean = gameBean;
      if (state == 1) {
         if (action != MotionEvent.ACTION_DOWN) {
            return;
         }
         // The back button takes the touch only while inactive. Otherwise the toggles are tested
         // in order: AVC, HEVC, chosen encoder, audio on, audio off. Modes 0 and 1 reapply the
         // current size, while mode 2 sends message 25 instead.
         if (!startButton.contains(px, py) || startButton.active) {
            // AVC and HEVC set encoderMode 0 or 1 and push the selector's current size back
            // through the settings spinners, so the size list matches the chosen encoder.
            if (avcToggle.contains(px, py)) {
               Size size = bean.encoderSelector.getCurrentSize();
               GameSettingsSpinners spinners = bean.settingsSpinners;
               bean.encoderMode = 0;
               spinners.onSizeSelected(size);
               syncModeToggles();
            } else if (!hevcToggle.contains(px, py) || !hevcToggle.available) {
               if (chosenEncoderToggle.contains(px, py)) {
                  bean.encoderMode = 2;
                  bean.mainHandler.sendEmptyMessage(25);
                  syncModeToggles();
               } else if (audioOnToggle.contains(px, py)) {
                  bean.audioMode = 0;
                  syncTargetToggles();
               } else if (audioOffToggle.contains(px, py)) {
                  bean.audioMode = 1;
                  syncTargetToggles();
               }
            } else {
               Size size = bean.encoderSelector.getCurrentSize();
               GameSettingsSpinners spinners = bean.settingsSpinners;
               bean.encoderMode = 1;
               spinners.onSizeSelected(size);
               syncModeToggles();
            }
         } else {
            // update reads this flag in state 1 on the next frame and clears it.
            startButton.setActive(true);
         }
      } else if (state == 3) {
         if (action != MotionEvent.ACTION_DOWN || !overlayPermissionButton.contains(px, py)) {
            return;
         }
         // A press already waiting for update is ignored, so message 9 is sent once per press.
         if (overlayPermissionButton.active) {
            return;
         }
         overlayPermissionButton.setActive(true);
      } else if (state == 7) {
         if (action != MotionEvent.ACTION_DOWN || !settingsButton.contains(px, py)) {
            return;
         }
         // update in state 7 reads this flag to enter preview.
         settingsButton.setActive(true);
      } else if (state != 8) {
         if (state == 6) {
            if (action == MotionEvent.ACTION_DOWN) cancelRequested = true;
         } else if (state == 11 && action == MotionEvent.ACTION_DOWN) {
            initialize();
         }
      } else if (action != MotionEvent.ACTION_DOWN) {
         return;
      } else if (!stopButton.contains(px, py) || stopButton.active) {
         if (switchButton.contains(px, py)) {
            if (switchButton.active) return;
            progressBar.setMode(1);
            switchButton.setActive(true);
         }
      } else {
         stopButton.setActive(true);
      }
   }

   /**
    * Exactly one mode toggle glows for encoderMode 0 to 2; any other value leaves none lit.
    */
   public final void syncModeToggles() {
      int mode = gameBean.encoderMode;
      avcToggle.showGlow = false;
      hevcToggle.showGlow = false;
      chosenEncoderToggle.showGlow = false;
      if (mode == 0) avcToggle.showGlow = true;
      else if (mode == 1) hevcToggle.showGlow = true;
      else if (mode == 2) chosenEncoderToggle.showGlow = true;
   }

   /**
    * audioMode 0 lights the on toggle and 1 the off toggle; any other value lights neither.
    */
   public final void syncTargetToggles() {
      int target = gameBean.audioMode;
      audioOnToggle.showGlow = false;
      audioOffToggle.showGlow = false;
      if (target == 0) audioOnToggle.showGlow = true;
      else if (target == 1) audioOffToggle.showGlow = true;
   }

   @Override
   public final void onMessage(int msg) {
      // In state 6 message 14 only sets cancelRequested, so update does the exit. From any other
      // state it sends message 4 to the service, if there is one, and jumps straight to exit state
      // 9.
      if (msg == 14) {
         if (state == 6) {
            cancelRequested = true;
            return;
         }
         WebcamService ws = webcamService;
         if (ws != null) ws.handler.sendEmptyMessage(4);
         progressBar.setMode(1);
         state = 9;
      } else if (msg == 16) {
         // Both flags are only read by update, in states 2 and 10, after state 1 itself sent
         // messages 16 and 21 to the main handler.
         serviceReady = true;
      } else if (msg == 21) {
         configDone = true;
      }
   }

   @Override
   public final void onStop() {
      // Sends message 14, the number onMessage treats as a stop request, unless the screen is
      // already exiting through state 9.
      if (state != 9) gameBean.mainHandler.sendEmptyMessage(14);
   }

   @Override
   public final void onResume() {
      // Only the settings state repeats message 6, the same message initialize sends on entering
      // state 1.
      if (state != 1) return;
      gameBean.mainHandler.sendEmptyMessage(6);
   }

   public final void enterPreviewState() {
      // Preview state 8 shows stop and switch in modes 11 and 12 and sets the settings button back
      // to mode 0.
      settingsButton.setMode(0);
      modeBar.setMode(5);
      titleView.setMode(0);
      stopButton.setMode(11);
      switchButton.setMode(12);
      state = 8;
   }

   @Override
   public final void tick(long delta) {
      // progressBar.updateAlpha is what moves progressBar toward the state 2 that states 8 and 9
      // wait on.
      titleView.updateOrbit();
      progressBar.updateAlpha(delta);
   }
}

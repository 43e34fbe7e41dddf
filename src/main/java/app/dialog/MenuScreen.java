/*
 * Main menu screen: it draws labels, two fade buttons, two overlay buttons, a clipped scrolling
 * icon strip and a fader on top, and turns touches into screen requests or main-handler messages.
 * In state 0, update posts message 5 once and requests index 4 at once if the webcam service
 * reports state 5. In state 1 it waits for the timer fader to reach state 2, then acts on
 * whichever button was activated. A button touch starts the fader and marks that button active, so
 * the switch happens only after the fade. init must run first because it creates every field the
 * other methods use.
 */
package app.dialog;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;

import com.game.core.GameBean;
import com.game.window.WebcamService;

import app.effects.AlphaFader;
import app.effects.FadeEffect;
import app.effects.LabelPainter;
import app.effects.Offset;
import app.effects.StateOverlay;
import assets.AssetConstants;
import app.ui.Screen;
import engine.ScreenScaleConfig;

public final class MenuScreen extends Screen {
  public LabelPainter footer;
  public LabelPainter header;
  public LabelPainter versionLabel;
  public Offset animator;
  public FadeEffect startButton;
  public FadeEffect playButton;
  public StateOverlay facebookButton;
  public StateOverlay youtubeButton;
  public AlphaFader timer;

  @Override
  public final void onBack() {
    // Back requests index -2 rather than a numbered screen.
    gameBean.requestedIndex = -2;
  }

  @Override
  public final void update() {
    if (state == 0) {
      Handler handler = gameBean.mainHandler;
      handler.sendEmptyMessage(5);

      GameBean game = gameBean;
      WebcamService service = game.webcamService;
      if (service != null) {
        int serviceState = service.state;
        if (serviceState == 5)
          game.requestedIndex = 4;
      }
      state = 1;
    }
    else if (state != 1);
    else if (timer.state == 2) {
      FadeEffect target = startButton;
      GameBean game;

      // Start is checked before play; start requests index 3 and play requests index 1.
      if (target.active) {
        game = gameBean;
        game.requestedIndex = 3;
        startButton.setActive(false);
      }
      else {
        target = playButton;

        if (target.active) {
          game = gameBean;
          game.requestedIndex = 1;
          playButton.setActive(true);
        }
      }
    }
  }

  @Override
  public final void advance(long timeMillis) {
    timer.updateAlpha(timeMillis);
    Offset animator = this.animator;

    // Strip cycle: 1 pauses for LAYOUT_OFFSETS[3] frames and then moves to 2, 2 slides offsetX up
    // one unit per tick to offsetY, 3 pauses again, and 4 slides back down to 0 and returns to 1.
    int animatorState = animator.state;

    if (animatorState == 1) {
      int animatorStep = animator.frame;
      int frameCount = AssetConstants.LAYOUT_OFFSETS[3];

      // Still counting the pause, so return before the switch to state 2 at the end.
      if (animatorStep < frameCount) {
        animator.frame++;
        return;
      }
    }
    else if (animatorState == 2) {
      int animatorOffset = ++animator.offsetX;
      int offsetLimit    = animator.offsetY;

      // Overshoot is clamped to the limit and the frame counter is reset for the state-3 pause.
      if (animatorOffset > offsetLimit) {
        animator.offsetX = offsetLimit;
        animator.frame = 0;
        animator.state = 3;
      }
      return;
    }
    else if (animatorState == 3) {
      int animatorStep = animator.frame;
      int frameCount = AssetConstants.LAYOUT_OFFSETS[3];

      if (animatorStep < frameCount) {
        animator.frame++;
        return;
      }
      animator.state = 4;
      return;
    }
    else if (animatorState == 4) {
      int animatorOffset = --animator.offsetX;
      if (animatorOffset < 0) {
        animator.offsetX = 0;
        animator.frame = 0;
        animator.state = 1;
      }
      return;
    }
    else
      return;

    // Only reached from state 1 once its pause is over.
    animator.state = 2;
  }

  @Override
  public final void onTouch(float xCoord, float yCoord, MotionEvent event) {
    int x = (int) xCoord;
    int y = (int) yCoord;

    // Touches count only in state 1, only on press down, and only while the timer is idle in state
    // 0, so a second tap during a fade is ignored.
    if (state != 1)
      return;
    if (event.getAction() != MotionEvent.ACTION_DOWN)
      return;
    if (timer.state != 0)
      return;

    // Hit order is start, play, animator, facebook, youtube; the first match wins. The last three
    // post messages 1, 2 and 3 and never mark a button active.
    FadeEffect target = startButton;

    if (target.contains(x, y)) {
      timer.setState(1);
      target = startButton;
    }
    else {
      target = playButton;

      if (target.contains(x, y)) {
        timer.setState(1);
        target = playButton;
      }
      else {
        Offset animator = this.animator;

        if (animator.contains(x, y)) {
          Handler handler = gameBean.mainHandler;
          handler.sendEmptyMessage(1);
        }
        else {
          if (facebookButton.contains(x, y)) {
            Handler handler = gameBean.mainHandler;
            handler.sendEmptyMessage(2);
          } else {
            if (youtubeButton.contains(x, y)) {
              Handler handler = gameBean.mainHandler;
              handler.sendEmptyMessage(3);
            }
          }
        }
        return;
      }
    }

    // Reached only for start or play, after the fade has been started.
    target.setActive(true);
  }

  @Override
  public final void draw(Canvas canvas) {
    header.drawLabel(canvas);
    footer.drawLabel(canvas);
    startButton.drawState(canvas);

    Offset animator = this.animator;
    int iconX = animator.baseX;
    int iconY = animator.baseY;
    int iconId = 27;
    animator.drawIcon(canvas, iconId, iconX, iconY);

    // The clip origin is the animator base plus the CLIP_RECT offset, scaled to canvas pixels. For
    // example, base 100, offset 10, width 200 and scale 1.5 give left 165 and right 165+300=465.
    int clipLeft = animator.baseX;
    int[] clipRect = AssetConstants.CLIP_RECT;
    int clipX = clipLeft + clipRect[0];
    int clipTop = animator.baseY;
    int clipY = clipTop + clipRect[1];
    int rectWidth = clipRect[2];
    int rectHeight = clipRect[3];
    ScreenScaleConfig scale = animator.scale;
    float scaledClipX = scale.scaleX * clipX;
    float scaledClipY = scale.scaleY * clipY;
    float scaledRectWidth = scaledClipX + rectWidth * scale.scaleX;
    float scaledRectHeight = scaledClipY + rectHeight * scale.scaleY;
    // save and restore keep the clip to the strip only.
    canvas.save();
    canvas.clipRect(scaledClipX, scaledClipY, scaledRectWidth, scaledRectHeight);

    // scrolling strip of 13 frames, shifted by the animator offset
    for (int i = 0; i < 13; i++) {
      int frameIndex = AssetConstants.ANIMATION_FRAMES[i];
      int iconBaseX = animator.baseX + AssetConstants.LAYOUT_OFFSETS[0];
      int animationOffset = AssetConstants.LAYOUT_OFFSETS[2] * i;
      int x = animationOffset + iconBaseX;
      int y = animator.baseY + AssetConstants.LAYOUT_OFFSETS[1];
      // Each frame sits one LAYOUT_OFFSETS[2] cell apart and shifts left by offsetX. At the
      // maximum offset of 12 cells, frame 12 lands where frame 0 started.
      int shiftedX = x - animator.offsetX;

      animator.drawIcon(canvas, frameIndex, shiftedX, y);
    }
    canvas.restore();

    // Drawn after restore, so these are not clipped; the timer is drawn last so its fade covers
    // everything.
    playButton.drawState(canvas);
    facebookButton.drawStateOverlay(canvas);
    youtubeButton.drawStateOverlay(canvas);
    versionLabel.drawLabel(canvas);
    timer.drawAlpha(canvas);
  }

  @Override
  public final void init() {
    GameBean game = gameBean;
    LabelPainter header = new LabelPainter(game, 0);
    this.header = header;
    header.setStyle(0);

    LabelPainter versionLabel = new LabelPainter(game, 1);
    this.versionLabel = versionLabel;

    // Label text is "v" plus the version name; a failed lookup gives "vnull", and a null
    // versionName also appends as "null".
    String versionStem = "v";
    StringBuilder stringBuilder = new StringBuilder(versionStem);
    String versionName;
    try {
      PackageManager pm = game.getPackageManager();
      String packageName = game.getPackageName();
      PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      versionName = "null";
    }
    String versionTag = stringBuilder.append(versionName).toString();
    versionLabel.payload = versionTag;
    versionLabel.setTextId(AssetConstants.VERSION_TEXT);
    versionLabel.setStyle(1);

    LabelPainter footer = new LabelPainter(game, 0);
    this.footer = footer;
    footer.setTextId(AssetConstants.FOOTER_TEXT);
    footer.setStyle(1);

    Offset animator = new Offset(game);
    this.animator = animator;
    animator.setIconId(AssetConstants.ANIMATOR_ICON);
    animator.setLabelId(AssetConstants.ANIMATOR_TEXT);
    animator.setState(1);
    // The slide limit is twelve cell widths, which matches the thirteen-frame strip drawn in draw.
    animator.offsetY = AssetConstants.LAYOUT_OFFSETS[2] * 12;

    FadeEffect playButton = new FadeEffect(game);
    this.playButton = playButton;
    playButton.setIconId(AssetConstants.PLAY_ICON);
    playButton.setTextId(AssetConstants.PLAY_TEXT);
    playButton.setDelay(1);

    StateOverlay facebookButton = new StateOverlay(game);
    this.facebookButton = facebookButton;
    facebookButton.setIconId(AssetConstants.FACEBOOK_ICON);
    facebookButton.setTextId(AssetConstants.FACEBOOK_TEXT);
    facebookButton.setStyle(1);

    StateOverlay youtubeButton = new StateOverlay(game);
    this.youtubeButton = youtubeButton;
    youtubeButton.setIconId(AssetConstants.YOUTUBE_ICON);
    youtubeButton.setTextId(AssetConstants.YOUTUBE_TEXT);
    youtubeButton.setStyle(2);

    FadeEffect startButton = new FadeEffect(game);
    this.startButton = startButton;
    startButton.setIconId(AssetConstants.START_ICON);
    startButton.setTextId(AssetConstants.START_TEXT);
    startButton.setDelay(2);

    AlphaFader timer = new AlphaFader(game, 1);
    this.timer = timer;
    timer.setState(3);
  }

  public MenuScreen(GameBean bean) {
    super(bean);
  }
}

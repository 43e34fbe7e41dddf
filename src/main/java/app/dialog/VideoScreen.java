/*
 * Viewer screen that connects to a peer through the shared SocketManager, waits for the stream's
 * video and audio parameters, then builds a decoding pipeline on the preview's surface texture.
 * update is a state machine: 0 connects and sends a hello, 1 waits for parameters, 6 sets up
 * scaling, a StreamClient thread, MediaCodec decoders, an optional AudioTrack writer and the
 * WebcamRecorder thread, and 2 waits for an acknowledgement. States 3, 5 and 4 lead through a fade
 * back to index 2, 7 is a paused state and 8 is the failure end. onPacket only sets fields that
 * update polls.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import com.game.core.GameBean;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentSkipListMap;

import app.camera.AudioConfig;
import app.camera.VideoConfig;
import app.effects.AlphaFader;
import app.effects.FadeEffect;
import app.effects.LabelPainter;
import app.effects.OrbitEffect;
import app.effects.StateOverlay;
import app.util.EventFactory;
import app.media.AudioSession;
import app.media.AudioWriter;
import app.media.DelayMonitor;
import app.media.PreviewView;
import app.media.WebcamRecorder;
import assets.AssetConstants;
import app.session.ClientEntry;
import app.session.ConnectionMessage;
import app.session.SocketListener;
import app.session.SocketManager;
import app.session.StreamClient;
import app.ui.Screen;
import engine.ScreenScaleConfig;

public final class VideoScreen extends Screen implements SocketListener {
  /**
   * Set when a type 3 message arrives; polled in state 2.
   */
  public boolean acked;
  public SocketManager session;
  public LabelPainter title;
  public OrbitEffect ticker;
  public AlphaFader timer;
  public FadeEffect panel;
  public StateOverlay button;
  public VideoConfig streamInfo;
  public AudioConfig audioInfo;
  /**
   * Set with streamInfo and audioInfo when a type 2 message arrives; polled in state 1 and never
   * cleared.
   */
  public boolean ready;
  /**
   * Counts update calls spent in state 5.
   */
  public int frameCount;

  public final void pause()
  { if (state != 7) {
      if (state != 5)
        if (state != 4) {
          if (state != 3)
            if (state != 3)
              if (state != 8) {
                gameBean.mainHandler.sendEmptyMessage(20);
                ticker.setState(0);
                panel.setDelay(13);
                state = 7;
              }
        }
        else return;
      else return;
    }
  }

  @Override
  public final void onBack() {
    // In state 3, back starts the exit fade. States 4 and 5 are already leaving and ignore it; all
    // others post message 14.
    if (state == 3) {
      timer.setState(1);
      state = 4;
    }
    else if (state != 5 && state != 4) {
      gameBean.mainHandler.sendEmptyMessage(14);
    }
  }

  @Override
  public final void sendCommand(int command) {
    // Only command 14 does anything. It sends a type 3 message with clientId 1, then waits in state 5
    // for update() to start the fade.
    if (command == 14) {
      SocketManager sm = session;
      ConnectionMessage msg = EventFactory.create(3);
      msg.clientId = 1;
      sm.dispatch(msg);
      ticker.setState(2);
      state = 5;
    }
  }

  @Override
  public final void update()
  { if (state == 0) {
      SocketManager sm = session;
      String model = gameBean.peerAddress;

      sm.listener = this;
      // The peer is registered as client 1, the same id every outgoing message here uses.
      ClientEntry info = new ClientEntry();
      info.address = model;
      info.index = 1;
      sm.clients.put(1, info);
      sm.start();

      ConnectionMessage msg = EventFactory.create(1);
      // The type 1 message carries the user color in flags and the nickname as text.
      msg.flags = gameBean.userColor;
      msg.text = gameBean.nickname;
      msg.clientId = 1;
      sm.dispatch(msg);

      ticker.setState(5);
      state = 1;
    }
    else if (state == 1) {
      if (!ready)
        return;

      ticker.setState(0);
      gameBean.mainHandler.sendEmptyMessage(19);
      // Goes to state 6, not 2, so the preview pipeline is built before waiting for the
      // acknowledgement.
      state = 6;
    }
    else if (state == 6) {
      PreviewView view = gameBean.previewView;
      // Retried on each update until the preview exists and its texture is available.
      if (view == null)
        return;
      if (!view.isAvailable())
        return;

      VideoConfig video = streamInfo;
      AudioConfig audio = audioInfo;
      String model = gameBean.peerAddress;
      view.videoScreen = this;

      int videoRatioW = video.width;
      int videoRatioH = video.height;

      ScreenScaleConfig screenSize = view.screenSize;
      float designWidth = screenSize.width;
      float designHeight = screenSize.height;

      // fit the video into the design area while keeping its aspect ratio
      if ((float) videoRatioW / designWidth > (float) videoRatioH / designHeight) {
        // For example, a 1280x720 video in a 1000x1000 area gives 1.28 > 0.72, so scaleX is 1 and
        // scaleY is 720/1280 = 0.5625.
        view.baseScaleX = 1.0F;
        view.baseScaleY = videoRatioH / (float)videoRatioW * designWidth / designHeight;
      }
      else {
        view.baseScaleX = (float)videoRatioW / videoRatioH * designHeight / designWidth;
        view.baseScaleY = 1.0F;
      }

      view.resetTransform();

      Handler handler = view.handler;
      handler.sendEmptyMessage(0);

      // The stream client gets fresh concurrent sorted maps for video and audio, runs on its own
      // thread, and shares the preview handler.
      StreamClient client = new StreamClient();
      view.streamClient = client;
      client.videoData = new ConcurrentSkipListMap();
      client.audioData = new ConcurrentSkipListMap();
      client.host = model;
      client.handler = handler;
      client.running = true;
      Thread runner = new Thread(client);
      runner.start();

      SurfaceTexture texture = view.getSurfaceTexture();

      WebcamRecorder player = new WebcamRecorder(view.applicationContext, texture, this, client);
      view.videoProcessor = player;
      // Cleared by any exception during video decoder setup, which sends the screen down the
      // failure path.
      int initialized = 1;

      player.videoConfig = video;
      player.audioConfig = audio;

      try {
        int frameWidth = video.width;
        int frameHeight = video.height;
        String codec = video.mimeType;
        int fps = video.frameRate;

        MediaFormat format = MediaFormat.createVideoFormat(codec, frameWidth, frameHeight);
        player.videoFormat = format;
        // Surface color format, because the decoder renders straight into a Surface on the preview
        // texture.
        format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        int bitrate = video.bitRate;
        format.setInteger("bitrate", bitrate);
        format.setInteger("frame-rate", fps);
        format.setInteger("i-frame-interval", 1);

        // MediaCodec takes AVC parameter sets in csd-0 and csd-1 and HEVC's in csd-0 alone; other
        // types get no codec-specific data.
        if (codec.equals("video/avc")) {
          byte[] csd0 = video.codecSpecific0;
          ByteBuffer csd0Buffer = ByteBuffer.wrap(csd0);
          format.setByteBuffer("csd-0", csd0Buffer);
          byte[] csd1 = video.codecSpecific1;
          ByteBuffer csd1Buffer = ByteBuffer.wrap(csd1);
          format.setByteBuffer("csd-1", csd1Buffer);
        } else if (codec.equals("video/hevc")) {
          byte[] csd0 = video.codecSpecific0;
          ByteBuffer csd0Buffer = ByteBuffer.wrap(csd0);
          format.setByteBuffer("csd-0", csd0Buffer);
        }

        player.videoDecoder = MediaCodec.createDecoderByType(codec);

        Surface surface = new Surface(texture);
        player.videoDecoder.configure(format, surface, null, 0);
        player.videoDecoder.start();

        player.videoBufferInfo = new MediaCodec.BufferInfo();
      }
      catch (Exception e) {
        Log.v("TEST", "MediaDecoder initVideoDecoder e:" + e);
        initialized = 0;
      }

      // Failure: the button gets style 15, message 20 is posted, the session stops, and the screen
      // ends in state 8, which update, pause and onTouch all ignore.
      if (initialized == 0) {
        StateOverlay deniedButton = button;
        deniedButton.setStyle(15);
        handler = gameBean.mainHandler;
        handler.sendEmptyMessage(20);

        SocketManager conn = session;
        conn.stop();

        state = 8;
      }
      else {
        // An audio decoder failure is not fatal; the decoder is released and left null and video
        // goes on.
        if (audio.enabled) {
          int minBufferSize = audio.bufferSize;
          int channelCount = audio.channelCount;
          int bitRate = audio.bitRate;
          int sampleRate = audio.sampleRate;
          byte[] specificData = audio.codecSpecificData;

          MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount);
          player.audioFormat = audioFormat;
          audioFormat.setInteger("bitrate", bitRate);
          player.audioFormat.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
          // For example, a buffer size of 4096 with two channels gives a max input size of 8192.
          player.audioFormat.setInteger("max-input-size", minBufferSize * channelCount);

          ByteBuffer specificBuffer = ByteBuffer.wrap(specificData);
          player.audioFormat.setByteBuffer("csd-0", specificBuffer);
          try {
            player.audioDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
            player.audioDecoder.configure(player.audioFormat, null, null, 0);
            player.audioDecoder.start();

            player.audioBufferInfo = new MediaCodec.BufferInfo();
          } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.v("TEST", "MediaDecoder initAudioDecoder e:" + e);
            e.printStackTrace();
            if (player.audioDecoder != null) player.audioDecoder.release();
            player.audioDecoder = null;
          }
        }

        if (audio.enabled) {
          int frameBufferSize = audio.bufferSize;
          int sampleRate = audio.sampleRate;

          // The writer owns the AudioTrack and a sorted pending map, and plays from its own
          // thread.
          AudioWriter writer = new AudioWriter();
          player.audioWriter = writer;
          // Mono or stereo output, as the peer's channel count says.
          AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
              audio.channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
              AudioFormat.ENCODING_PCM_16BIT, frameBufferSize, AudioTrack.MODE_STREAM);
          writer.track = track;
          writer.state = 1;
          ConcurrentSkipListMap frameSequence = new ConcurrentSkipListMap();
          writer.pending = frameSequence;
          writer.running = true;
          new Thread(writer).start();
        }

        // audioWriter is assigned above only when audio is enabled.
        player.timeSync = new DelayMonitor();
        // The clock is built from the audio writer, which stays null when audio is disabled.
        AudioSession audioClock = new AudioSession(player.gameBean, player.audioWriter);
        player.clock = audioClock;

        player.running = true;
        new Thread(player).start();

        // State 2 now waits for the peer's type 3 acknowledgement.
        state = 2;
      }
    }
    else if (state == 2) {
      if (!acked)
        return;

      // After the acknowledgement the session is closed and the screen idles in state 3 until a
      // tap or back starts the exit fade.
      gameBean.mainHandler.sendEmptyMessage(20);

      SocketManager conn = session;
      conn.stop();

      ticker.setState(3);
      state = 3;
    }
    else if (state == 3)
      return;
    else if (state == 5) {
      int ticks = frameCount;
      // The first tick posts message 20; ticks 1 to 4 only count; the tick after that starts the
      // fade, six updates in all.
      if (ticks == 0) {
        gameBean.mainHandler.sendEmptyMessage(20);
        frameCount++;
        return;
      }
      else if (ticks < 5) {
        frameCount++;
        return;
      }
      timer.setState(1);
      state = 4;
    }
    else if (state == 4) {
      // Waits for the fader to reach state 2; the session stop and the index 2 request then repeat
      // on each update until the screen changes.
      if (timer.state != 2)
        return;

      gameBean.mainHandler.sendEmptyMessage(20);

      SocketManager conn = session;
      conn.stop();
      gameBean.requestedIndex = 2;
      return;
    }
    else if (state != 7)
      return;
    else if (!panel.active)
      return;

    // The branches above fall through to here; only state 7 goes on.
    if (state != 7)
      return;

    // Returning to state 1 while ready is still true moves on to state 6 on the next update, so
    // the preview pipeline is built again.
    panel.setDelay(0);
    state = 1;
    panel.setActive(false);
  }

  @Override
  public final void advance(long timeMillis) {
    // Per-frame animation steps only; the state logic stays in update.
    ticker.updateOrbit();

    AlphaFader timer = this.timer;
    timer.updateAlpha(timeMillis);
  }

  @Override
  public final void onPacket(ConnectionMessage msg, int authState) {
    // Packets are ignored unless authState is 1. Type 2 stores both configs before setting ready,
    // which state 1 polls.
    boolean authorized = authState == 1;
    if (authorized)
      if (msg.type == 2) { // stream parameters received
        streamInfo = msg.videoConfig;
        audioInfo = msg.audioConfig;
        ready = true;
      }
      else
        if (msg.type == 3)
          acked = true;
  }

  @Override
  public final void onServerError() {} // No-op

  @Override
  public final void onTouch(float xCoord, float yCoord, MotionEvent event) {
    int eventX = (int)xCoord;
    int eventY = (int)yCoord;
    // State 2 ignores touches. In state 3 any press starts the exit fade, like back. In state 7 a
    // press on the panel activates it for update to act on.
    if (state != 2)
      if (state != 3) {
        if (state == 7)
          if (event.getAction() == MotionEvent.ACTION_DOWN)
            if (panel.contains(eventX, eventY)) {
              FadeEffect panel = this.panel;
              panel.setActive(true);
            }
      }
      else {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          AlphaFader timer = this.timer;
          timer.setState(1);
          state = 4;
        }
      }
  }

  @Override
  public final void draw(Canvas canvas) {
    title.drawLabel(canvas);
    panel.drawState(canvas);
    button.drawStateOverlay(canvas);
    ticker.drawOrbit(canvas);
    // The timer is drawn last so its fade covers the rest.
    timer.drawAlpha(canvas);
  }

  @Override
  public final void init() {
    GameBean game = gameBean;
    // The session comes from the GameBean and is shared, not created here.
    SocketManager session = game.socketManager;
    this.session = session;

    LabelPainter title = new LabelPainter(game, 0);
    this.title = title;
    title.setStyle(2);

    OrbitEffect ticker = new OrbitEffect(game);
    this.ticker = ticker;
    ticker.setPointCount(AssetConstants.ORBIT_COUNT);

    AlphaFader timer = new AlphaFader(game, 1);
    this.timer = timer;
    timer.setState(3);

    FadeEffect panel = new FadeEffect(game);
    this.panel = panel;

    panel.setIconId(AssetConstants.FADE_ICON);
    panel.setTextId(AssetConstants.FADE_TEXT);

    StateOverlay button = new StateOverlay(game);
    this.button = button;

    button.setIconId(AssetConstants.GLOW_ICON);
  }

  public VideoScreen(GameBean game)
  { super(game); }
}

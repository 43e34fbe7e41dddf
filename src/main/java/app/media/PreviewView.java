/*
 * Shows video in a TextureView with five overlay buttons along the right edge, and lets one-finger
 * drags and two-finger pinches pan and zoom it through a shared Matrix that the rotate button also
 * turns. One touch listener serves the buttons and the view: taps change the recorder state, pause
 * or resume the stream client, rotate, toggle lowLatency, or pause the screen and message the main
 * handler. Gesture and rotate events post message 0, and handleMessage then applies the matrix
 * with setTransform; messages 1 and 2 show and hide the load view. Destroying the surface clears
 * the running flags of the recorder, its audio writer and the stream client.
 */
package app.media;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import app.session.StreamClient;
import engine.ScreenScaleConfig;
import app.dialog.VideoScreen;
import app.widget.LoadView;

import com.game.core.GameBean;

public final class PreviewView extends TextureView implements TextureView.SurfaceTextureListener, View.OnTouchListener, Handler.Callback {
    /**
     * -1 in both means there is no previous single-finger point, so the next move only records
     * one.
     */
    public float lastX;
    public float lastY;
    /**
     * Set by a single-finger down on the view and cleared on up or pointer-up; every move event is
     * ignored while it is false.
     */
    public boolean isTwoFingerMode;
    /**
     * 0 means no pinch baseline yet; the next two-finger move stores one.
     */
    public double lastPinchDistance;

    public ImageView rotateButton;
    public ImageView recordButton;
    public ImageView pauseButton;
    public ImageView flashButton;
    public ImageView openFolder;
    public Matrix transform;
    /**
     * Counts the quarter turns applied so far, from 0 to 3; the fourth rotate tap resets the
     * matrix instead.
     */
    public int rotation;
    public final ScreenScaleConfig screenSize;
    public WebcamRecorder videoProcessor;
    public StreamClient streamClient;
    public VideoScreen videoScreen;
    public final LoadView loadView;
    public float baseScaleX;
    public float baseScaleY;
    public final GameBean applicationContext;
    /**
     * Binds to the constructing thread's Looper, so construction needs a looper thread and
     * handleMessage runs on that thread.
     */
    public final Handler handler = new Handler(Looper.myLooper(), this);

    public PreviewView(GameBean context) {
        super(context);
        // The cast needs the application context to be a GameBean; its screen, resourceStore,
        // lowLatency, contentUri and mainHandler are used throughout.
        this.applicationContext = (GameBean) context.getApplicationContext();
        this.screenSize = applicationContext.screen;

        this.recordButton = new ImageView(context);
        Drawable recordImage = this.applicationContext.resourceStore.drawable(52);
        int w1 = recordImage.getIntrinsicWidth();
        int h1 = recordImage.getIntrinsicHeight();
        // Each button sits flush with the right edge and is centred vertically on a sixth of the
        // height: pause at 1/6, record 2/6, rotate 3/6, flash 4/6, folder 5/6. With a height of
        // 1200 and a 100-pixel icon, record gets y = 400 - 50 = 350.
        this.recordButton.setX(screenSize.width -w1);
        this.recordButton.setY(2 * screenSize.height/6 - h1/2);
        this.recordButton.setImageDrawable(recordImage);
        this.recordButton.setOnTouchListener(this);

        this.pauseButton = new ImageView(context);
        Drawable pauseImage = this.applicationContext.resourceStore.drawable(55);
        int w2 = pauseImage.getIntrinsicWidth();
        int h2 = pauseImage.getIntrinsicHeight();
        this.pauseButton.setX(screenSize.width -w2);
        this.pauseButton.setY(screenSize.height/6 - h2/2);
        this.pauseButton.setImageDrawable(pauseImage);
        this.pauseButton.setOnTouchListener(this);

        this.openFolder = new ImageView(context);
        Drawable openImage = this.applicationContext.resourceStore.drawable(56);
        int w3 = openImage.getIntrinsicWidth();
        int h3 = openImage.getIntrinsicHeight();
        this.openFolder.setX(screenSize.width -w3);
        this.openFolder.setY(5 * screenSize.height/6 - h3/2);
        this.openFolder.setImageDrawable(openImage);
        this.openFolder.setOnTouchListener(this);

        this.flashButton = new ImageView(context);
        Drawable light = this.applicationContext.resourceStore.drawable(70);
        // The starting icon follows the current lowLatency flag; the flash tap swaps between the
        // same two drawables.
        if (this.applicationContext.lowLatency){
            light = this.applicationContext.resourceStore.drawable(69);
        }
        int w4 = light.getIntrinsicWidth();
        int h4 = light.getIntrinsicHeight();
        this.flashButton.setX(screenSize.width-w4);
        this.flashButton.setY(4 * screenSize.height / 6 - h4/2);
        this.flashButton.setImageDrawable(light);
        this.flashButton.setOnTouchListener(this);

        this.rotateButton = new ImageView(context);
        Drawable rotate = this.applicationContext.resourceStore.drawable(68);
        int w5 = rotate.getIntrinsicWidth();
        int h5 = rotate.getIntrinsicHeight();
        this.rotateButton.setX(screenSize.width - w5);
        this.rotateButton.setY(3 * screenSize.height / 6 - h5 / 2);
        this.rotateButton.setImageDrawable(rotate);
        this.rotateButton.setOnTouchListener(this);

        this.loadView = new LoadView(applicationContext);

        // The view shares this listener with the buttons, and onTouch tells them apart with
        // equals.
        this.setOnTouchListener(this);
        this.transform = new Matrix();
        this.setSurfaceTextureListener(this);

        // Without a contentUri the folder button starts hidden; the record button also shows and
        // hides it.
        if (this.applicationContext.contentUri == null){
            this.openFolder.setVisibility(View.INVISIBLE);
        }
    }

    // 重置变换矩阵：以屏幕中心为原点按基础比例缩放
    public final void resetTransform() {
        this.transform.reset();
        // Translate, scale, translate back scales about the centre: with width 1000, height 600
        // and scale 2, the point (600,300) goes to (100,0), then (200,0), then (700,300).
        this.transform.postTranslate(-screenSize.width / 2, -screenSize.height / 2);
        this.transform.postScale(baseScaleX, baseScaleY);
        this.transform.postTranslate(screenSize.width / 2, screenSize.height / 2);
    }

    /**
     * Only destruction does any work; availability, resize and frame updates are ignored.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {}
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // videoProcessor, streamClient and videoScreen are dereferenced without checks, so they
        // must be assigned before the surface can be destroyed.
        if (videoProcessor.audioConfig.enabled)
            if (videoProcessor.audioWriter != null)
                videoProcessor.audioWriter.running = false;
        // These flags only ask the loops to end, and nothing here waits for them. Returning false
        // tells TextureView not to release the SurfaceTexture itself.
        videoProcessor.running = false;
        streamClient.running = false;
        videoScreen.pause();
        return false;
    }


    /**
     * ACTION_DOWN is routed by source view. A rotate tap and handled move events fall through to
     * post message 0, so handleMessage applies the matrix, not this method.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int pointerCount = event.getPointerCount();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.equals(recordButton)) {
                // 根据当前视频捕捉器的状态来决定按钮的行为
                if (this.videoProcessor.state == 0) {
                    // 如果当前状态为停止录制
                    recordButton.setImageDrawable(applicationContext.resourceStore.drawable(53));
                    openFolder.setVisibility(View.INVISIBLE);
                    this.videoProcessor.state = 1;
                } else if (this.videoProcessor.state == 3){
                    recordButton.setImageDrawable(applicationContext.resourceStore.drawable(52));
                    openFolder.setVisibility(View.VISIBLE);
                    this.videoProcessor.state = 4;
                }
                return true;
            } else if (v.equals(pauseButton)) {
                // Resuming clears buffered frames and audio before
                // starting a fresh thread, and each resume starts a new thread.
                if (this.streamClient.paused) {
                    this.streamClient.videoData.clear();
                    this.streamClient.audioData.clear();
                    this.streamClient.running = true;
                    new Thread(this.streamClient).start();
                    this.streamClient.paused = false;
                    pauseButton.setImageDrawable(applicationContext.resourceStore.drawable(55));
                } else {
                    // Pausing only clears running; queued frames and audio stay until the next
                    // resume clears them.
                    this.streamClient.running = false;
                    this.streamClient.paused = true;
                    pauseButton.setImageDrawable(applicationContext.resourceStore.drawable(54));
                }
                return true;
            } else if (v.equals(rotateButton)) {
                // Each turn is -90 degrees about the screen centre, added on top of pan and zoom;
                // the reset after three turns also discards pan and zoom, returning to base scale.
                if (this.rotation < 3) {
                    this.transform.postRotate(-90, screenSize.width / 2, screenSize.height / 2);
                    this.rotation++;
                } else {
                    resetTransform();
                    this.rotation = 0;
                }
            }else if (v.equals(flashButton)){
                // In both directions timeSync.referenceTime is zeroed when the recorder and its
                // timeSync exist, and the icon swaps to match the new mode.
                if (applicationContext.lowLatency){
                    applicationContext.lowLatency = false;
                    if (videoProcessor != null && videoProcessor.timeSync != null) {
                        videoProcessor.timeSync.referenceTime = 0;
                    }
                    flashButton.setImageDrawable(applicationContext.resourceStore.drawable(70));
                }else {
                    applicationContext.lowLatency = true;
                    if (videoProcessor != null && videoProcessor.timeSync != null) {
                        videoProcessor.timeSync.referenceTime = 0;
                    }
                    flashButton.setImageDrawable(applicationContext.resourceStore.drawable(69));
                }
                return true;
            }else if (v.equals(openFolder)){
                // videoScreen is paused before message 18 is posted to the main handler.
                videoScreen.pause();
                applicationContext.mainHandler.sendEmptyMessage(18);
                return true;
            }else{
                // Reached by this view or any other view given this listener: a one-finger down
                // clears the pan and pinch baselines and enables move handling.
                if (pointerCount == 1) {
                    this.lastX = -1;
                    this.lastY = -1;
                    this.lastPinchDistance = 0;
                    this.isTwoFingerMode = true;
                }
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // After a pinch ends with one finger left, that finger's moves stay ignored until a
            // new down.
            if (!this.isTwoFingerMode) {
                return true;
            }

            if (pointerCount == 2) {
                // 双指捏合操作
                float x1 = event.getX(0);
                float y1 = event.getY(0);
                float x2 = event.getX(1);
                float y2 = event.getY(1);

                float dx = Math.abs(x1 - x2);
                float dy = Math.abs(y1 - y2);
                double pinchDistance = Math.sqrt(dx * dx + dy * dy);

                // 初始化第一次双指捏合距离
                if (lastPinchDistance == 0) {
                    this.lastPinchDistance = pinchDistance;
                    // frameCount counts moves since the baseline: the baseline event leaves it at
                    // 1, the next three skip scaling, and the fifth scales against the baseline,
                    // so that first step covers all movement since.
                    this.frameCount = 0;
                } else if (frameCount > 3) {
                    // 计算缩放比例并缩放图像
                    float scaleFactor = (float) (pinchDistance / lastPinchDistance);
                    this.transform.preScale(scaleFactor, scaleFactor, screenSize.width / 2, screenSize.height / 2);
                    lastPinchDistance = pinchDistance; // 更新距离
                }
                frameCount++;
            } else if (pointerCount == 1) {
                // 单指滑动操作
                float x = event.getX();
                float y = event.getY();

                // 已有上一次单指滑动坐标时才移动
                if (this.lastX != -1 && this.lastY != -1) {
                    // 计算移动量并移动图像
                    float dx = x - lastX;
                    float dy = y - lastY;
                    this.transform.postTranslate(dx, dy); // 移动图像
                }
                // Recording the point even on the first move makes the next move a delta; going
                // from (100,200) to (130,190) pans by (30,-10) in screen pixels.
                lastX = x;
                lastY = y;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Baselines are left as they are; the next down resets them.
            this.isTwoFingerMode = false;
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // The count still includes the lifting finger, so 2 means a pinch is ending; clearing
            // both baselines keeps the next gesture from jumping.
            if (pointerCount == 2 && this.isTwoFingerMode) {
                lastPinchDistance = 0;
                this.lastX = -1;  // 双指捏合结束后重置 lastX
                this.lastY = -1;  // 双指捏合结束后重置 lastY
            }
            this.isTwoFingerMode = false;
            return true;
        } else {
            return true;
        }

        this.handler.sendEmptyMessage(0);
        return true;
    }

    public int frameCount;

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0){
            this.setTransform(this.transform);
            this.invalidate();
        }else if (msg.what == 1){
            this.loadView.setVisibility(VISIBLE);
        }else if (msg.what == 2){
            this.loadView.setVisibility(INVISIBLE);
        }
        return true;
    }

    /**
     * The constructor creates and positions these views but attaches none of them to a parent; the
     * getters hand them out.
     */
    public ImageView getPauseButton() {
        return this.pauseButton;
    }

    public ImageView getFlashButton() {
        return this.flashButton;
    }

    public ImageView getRotateButton() {
        return this.rotateButton;
    }
    public ImageView getRecordButton() {
        return this.recordButton;
    }

    public ImageView getFolderButton() {
        return this.openFolder;
    }
    public LoadView getLoadView(){
        return this.loadView;
    }
}

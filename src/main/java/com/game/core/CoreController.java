/*
 * Runs a game on a surface view with two threads: a loop thread updates the current level and
 * carries out level switches, while the UI thread draws the level in onDraw and forwards touches
 * to it. The two threads coordinate through the shared application's currentIndex and
 * requestedIndex and the volatile switching flag. A switch goes ahead only after onDraw has seen
 * switching and called setWillNotDraw(true), so the loop waits for the drawing side to stop before
 * it clears and reloads the stores.
 */
package com.game.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.lifecycle.MainThreadTask;
import androidx.lifecycle.MultiHolder;

import workers.Store;

import java.util.concurrent.ConcurrentSkipListMap;

import engine.Level;
import engine.ScreenScaleConfig;

public class CoreController extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public final SurfaceHolder holder;
    /**
     * Shared application object; its currentIndex and requestedIndex decide what the loop does on
     * each pass.
     */
    public final GameBean app;
    public final Store levelStore;
    public final MultiHolder resourceStore;

    /**
     * Cleared by surfaceDestroyed so the loop exits at its next check; surfaceCreated starts a new
     * thread only while this is false.
     */
    public volatile boolean running;
    /**
     * Set by the loop when a level change is needed and cleared once the new level is ready; while
     * it is set, onDraw draws nothing and turns drawing off.
     */
    public volatile boolean switching;
    // The thread that owns the loop; a loop replaced by a newer thread ends at its next pass.
    public volatile Thread loop;

    /**
     * 0 before any size change, 1 right after surfaceChanged, 2 once onDraw has sent message 23, 3
     * when the level is drawn; only onDraw moves 1 to 2.
     */
    public int sizeState; // surfaceChanged trạng thái

    /**
     * Time of the previous update in milliseconds; 0 means the next update is the first and gets a
     * delta of 0.
     */
    public long lastFrameTime;
    /**
     * Time of the last tick; a tick fires once at least 200 ms have passed since it.
     */
    public long lastTickTime;

    /**
     * Copies the stores from the application object, so GameBean.initStores must have run before
     * the view is inflated, or these fields stay null.
     */
    public CoreController(Context context, AttributeSet attrs) {
        super(context, attrs);
        app = (GameBean) context.getApplicationContext();
        holder = getHolder();
        holder.addCallback(this);
        levelStore = app.levelStore;
        resourceStore = app.resourceStore;
        running = false;
    }


    // Vẽ màn hình
    @Override
    public final void onDraw(Canvas canvas) {
        // State 3 draws the current level through lockCanvas on every call; states 0 and 2 draw
        // nothing and only keep the invalidate cycle going.
        switch (sizeState) {
            case 0: // surfaceChanged chưa chạy lần nào
            case 2:
                break;
            case 1: // surfaceChanged vừa xong
                sizeState = 2;
                // Message 23 is sent once per surfaceChanged, because the state moves on to 2
                // here.
                app.mainHandler.sendEmptyMessage(23);
                break;
            case 3:
                Level level = levelStore.get(app.currentIndex);
                // No frame is drawn while a switch is pending, since the loop may be clearing or
                // reloading the stores.
                if (!switching) {
                    Canvas c = holder.lockCanvas();
                    if (c != null) {
                        level.draw(c);
                        holder.unlockCanvasAndPost(c);
                    }
                }
                break;
        }
        // Turning drawing off is the signal that the loop thread waits for through willNotDraw
        // before it changes levels.
        if (switching) {
            setWillNotDraw(true);
        }
        // Requests the next onDraw, so drawing repeats continuously until setWillNotDraw(true)
        // stops it.
        invalidate();

    }

    // Vòng lặp cập nhật logic
    @Override
    public final void run() {
        // Each pass either advances a pending switch or updates the current level, then sleeps 16
        // ms, which gives at most about 60 passes per second.
        while (running && loop == Thread.currentThread()) {
            if (switching) {
                // Until onDraw has called setWillNotDraw(true), a pass does nothing but sleep.
                if (willNotDraw()) {
                    // Requests -2 and -4 finish the current activity and end this thread without
                    // loading anything, leaving currentIndex equal to the request.
                    if (app.requestedIndex == -2 || app.requestedIndex == -4) {
                        app.currentIndex = app.requestedIndex;
                        ((Activity) app.currentActivity).finish();
                        return;
                    } else if (app.requestedIndex == -3) {
                        // requestedIndex == -3: Reset level hiện tại
                        app.requestedIndex = app.currentIndex;
                        Level level = levelStore.get(app.currentIndex);
                        level.reset();
                    } else {
                        // Reset hết rồi mới load lại
                        switch (levelStore.kind) {
                            case 4:
                                levelStore.entries.clear();
                                break;
                            default:
                                levelStore.entries.clear();
                                break;
                        }
                        ((ConcurrentSkipListMap) resourceStore.a).clear();
                        app.currentIndex = app.requestedIndex;
                        Level level = levelStore.get(app.currentIndex);
                        level.load();
                    }
                    // The post to the main thread happens after every completed switch, whether it
                    // was a reset or a reload.
                    postToMainThread();
                    // The first update after the switch starts from elapsed time 0 again.
                    lastFrameTime = 0;
                    // Cleared last, so the next pass and onDraw only see the level once it is
                    // ready.
                    switching = false;
                }
            } else {
                int index = app.currentIndex;
                // A currentIndex of -1 means no level is loaded yet, which forces the first
                // switch.
                if (index == -1 || index != app.requestedIndex) {
                    switching = true;
                } else {
                    Level level = levelStore.get(index);

                    long now = System.currentTimeMillis();
                    if (lastFrameTime == 0) {
                        lastFrameTime = now;
                        lastTickTime = now;
                    }
                    // The delta is the number of milliseconds since the previous pass, about 16
                    // plus the time the work took.
                    level.update(now - lastFrameTime);
                    lastFrameTime = now;

                    long elapsed = now - lastTickTime;
                    // Example: with lastTickTime 1000 and now 1210, elapsed is 210, so tick runs
                    // and lastTickTime becomes 1210; the extra 10 ms is not carried over.
                    if (elapsed >= 200) {
                        level.tick();
                        lastTickTime = now;
                    }
                }
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches reach the level only while no switch is pending, but true is returned either way
        // so the view keeps receiving the gesture.
        if (app.currentIndex == app.requestedIndex) {
            Level level = this.levelStore.get(app.currentIndex);
            ScreenScaleConfig config = app.screen;
            // Screen pixels are divided by the scale to get level coordinates, for example x 300
            // with scaleX 1.5 gives 200.
            float x = event.getX() / config.scaleX;
            float y = event.getY() / config.scaleY;
            level.onTouch(x, y, event);
        }
        return true;
    }

    // On Surface State
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        setFocusable(true);
        // A loop that is still running is kept; otherwise a new thread becomes the loop owner.
        if (!running) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // onDraw picks this up on its next call and sends message 23.
        sizeState = 1;
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // The loop thread stops after its current pass; it is not joined here.
        running = false;
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (app.currentIndex == app.requestedIndex) {
            Level level = levelStore.get(app.currentIndex);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (app.currentIndex == app.requestedIndex) {
            Level level = levelStore.get(app.currentIndex);
        }
        return super.onKeyUp(keyCode, event);
    }

    public final void postToMainThread() {
        new Handler(Looper.getMainLooper()).post(new MainThreadTask(4, this));
    }

    public void setSizeState(int sizeState) {
        this.sizeState = sizeState;
    }
}

/*
 * Holds application-wide state shared by the game view and activities: the level indexes that
 * drive switching in CoreController, the level, resource and brush stores, session and media
 * helpers, and user settings. initStores must run with currentActivity already set, and before the
 * game view is created, because it builds the stores and reads resources from that activity.
 */
package com.game.core;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.lifecycle.MultiHolder;

import app.session.HandlerHolder;
import app.session.SocketManager;

import app.dialog.ColorPickerDialog;
import app.media.PreviewView;
import app.notification.EncoderSizeSelector;

import com.game.window.WebcamService;

import workers.GameSettingsSpinners;
import workers.Store;

import java.util.Random;
import java.util.concurrent.ConcurrentSkipListMap;

import assets.AssetConstants;

import engine.Level;
import engine.ScreenScaleConfig;

public class GameBean extends Application {

    /**
     * Index of the loaded level; -1 means none, and CoreController keeps switching until this
     * matches requestedIndex.
     */
    public int currentIndex;
    /**
     * Target index; CoreController treats -2 and -4 as finishing the activity, -3 as resetting the
     * current level, and any other value as a level to load.
     */
    public int requestedIndex;

    public Context currentActivity;

    public ScreenScaleConfig screen;
    public Handler mainHandler;

    public Store levelStore;
    public MultiHolder resourceStore;
    public Store brushStore;

    public ConcurrentSkipListMap clients;

    public PreviewView previewView;
    public EncoderSizeSelector encoderSelector;
    public GameSettingsSpinners settingsSpinners;

    public SocketManager socketManager;
    public HandlerHolder handlerHolder;

    public WebcamService webcamService;

    public Uri contentUri;

    public String nickname;
    public String peerAddress;
    public String serverAddress;
    public int serverPort;

    public boolean lowLatency;
    public int userColor;
    public int sizeIndex;
    public int cameraIndex;
    public int encoderTypeIndex;
    public int fpsRangeIndex;

    public int encoderNameIndex;
    public int colorFormatIndex;

    public int encoderMode;
    public int audioMode;

    public GameBean() {
        // Starting at -1 makes the game loop begin with a switch.
        currentIndex = -1;
    }

    public final void resetDefaults() {
        // The defaults are the device model as nickname, a color built from a random hue in [0,
        // 1), and an empty clients map.
        nickname = Build.MODEL;
        int[] colors = ColorPickerDialog.HUE_COLORS;
        userColor = ColorPickerDialog.hueToColor(new Random().nextFloat());
        clients = new ConcurrentSkipListMap<>();
    }

    public final Level currentLevel() {
        // Looks up by currentIndex, which can be -1 before any load or a negative request code
        // after -2 or -4.
        return levelStore.get(currentIndex);
    }

    public final void initStores() {
        currentIndex = -1;
        // Requests level 2 first, while currentIndex -1 marks that none is loaded, so the loop's
        // first pass starts a switch to it.
        requestedIndex = 2;

        screen = new ScreenScaleConfig();
        levelStore = new Store(this, 4);
        resourceStore = new MultiHolder(this);
        brushStore = new Store(this, 5);
        socketManager = new SocketManager();
        handlerHolder = new HandlerHolder();
        // Needs currentActivity to be set before this call; the constructed object is not kept
        // here.
        new AssetConstants(currentActivity.getResources());
    }
}

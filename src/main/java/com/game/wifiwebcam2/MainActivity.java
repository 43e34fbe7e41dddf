/*
 * Hosts the app's single screen and acts as the main-thread message hub: onCreate builds a Handler
 * on this activity's looper and stores it in gameBean.mainHandler, and handleMessage turns integer
 * codes into UI work such as dialogs, permission requests, preview views, ads and outside links.
 * Shared state lives in the GameBean application object rather than in this activity. Settings and
 * saved clients are read from a private file in onResume and written back in onPause in the same
 * field order. onResume also starts the CoreController loop thread, and onPause clears its running
 * flag. Permission requests leave through ensurePermission and return through
 * onRequestPermissionsResult, where request ids map back to message codes that the current level
 * handles.
 */
package com.game.wifiwebcam2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.lifecycle.MultiHolder;

import app.dialog.AdLoadCallback;
import app.dialog.ColorListener;
import app.dialog.ColorPickerDialog;
import app.dialog.DialogClickHandler;
import app.dialog.InsetsListener;
import app.dialog.SpinnerItemListener;
import app.dialog.SpinnerSelectionListener;
import app.dialog.VisibilityListener;
import app.display.WindowHelper;
import app.media.PreviewView;
import app.notification.EncoderSizeSelector;
import app.notification.PermissionRequester;
import app.resource.DrawableLoader;
import engine.ScreenScaleConfig;
import app.session.ClientEntry;

import com.game.core.CoreController;
import com.game.core.GameBean;
import com.game.window.WebcamService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;

import workers.GameSettingsSpinners;
import workers.Store;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Implements Handler.Callback so the handler built in onCreate delivers every message to
 * handleMessage, and ColorListener so ColorPickerDialog reports its choice back through
 * onColorPicked.
 */
public class MainActivity extends Activity implements Handler.Callback, ColorListener{
    /**
     * Fallback position that a spinner and its stored GameBean index are reset to when the stored
     * index is past the end of the spinner's entries.
     */
    public static final int DEFAULT_INT = 0;

    /**
     * Codes for handleMessage, 1 through 25, all distinct. The permission codes 16, 17 and 21 are
     * also passed to the current level's handle, so they must stay equal on both sides.
     */
    private static final int MESSAGE_WEBBY_PAGE = 1;
    private static final int MESSAGE_FACEBOOK = 2;
    private static final int MESSAGE_YOUTUBE = 3;
    private static final int MESSAGE_AD_LOAD = 4;
    private static final int MESSAGE_AD_SHOW = 5;
    private static final int MESSAGE_SPINNER_CONFIGURE = 6;
    private static final int MESSAGE_SPINNER_HIDE = 7;
    private static final int MESSAGE_OVERLAY = 8;
    private static final int MESSAGE_PERMISSION_DRAW = 9;
    private static final int MESSAGE_BRING_TO_FRONT = 10;
    private static final int MESSAGE_COLOR_PICK = 11;
    private static final int MESSAGE_NICKNAME = 12;
    private static final int MESSAGE_SHOW_CONNECT = 13;
    private static final int MESSAGE_QUIT = 14;
    private static final int MESSAGE_ESTABLISH_SOCKET = 15;
    private static final int MESSAGE_PERMISSION_CAMERA = 16;
    private static final int MESSAGE_PERMISSION_WRITE = 17;
    private static final int MESSAGE_PERMISSION_ACTION = 18;
    private static final int MESSAGE_ADD_PREVIEW = 19;
    private static final int MESSAGE_REMOVE_PREVIEW = 20;
    private static final int MESSAGE_PERMISSION_RECORD = 21;
    private static final int MESSAGE_HIDE_SYSTEM_UI = 22;
    private static final int MESSAGE_DISPLAY_METRICS = 23;
    private static final int MESSAGE_IMAGE_CAPTURE = 24;
    private static final int MESSAGE_ENCODER_INFO = 25;

    /**
     * Request codes for PermissionRequester; they must keep the values 1, 2 and 3 used by the
     * callback constants in onRequestPermissionsResult, or results will be routed to the wrong
     * branch.
     */
    private static final int PERMISSION_ALLOWED_CAMERA_ID = 1;
    private static final int PERMISSION_ALLOWED_WRITE_ID = 2;
    private static final int PERMISSION_ALLOWED_RECORD_AUDIO_ID = 3;

    /**
     * Created in onCreate on the main looper, so every case of handleMessage runs on the UI
     * thread, including those posted through gameBean.mainHandler.
     */
    public Handler handler;
    /**
     * The application object cast to GameBean; it outlives this activity and carries all settings,
     * stores and the current level.
     */
    public GameBean gameBean;
    /**
     * Found by id in onCreate; its running flag and loop thread are managed by onResume and
     * onPause.
     */
    public CoreController coreController;
    public EditText usernameEdit;
    /**
     * Null until an ad is loaded; MESSAGE_AD_SHOW sets it back to null after showing, so one
     * loaded ad is shown at most once.
     */
    public InterstitialAd interstitialAd;
    /**
     * Parent that preview views are added to and removed from by MESSAGE_ADD_PREVIEW and
     * MESSAGE_REMOVE_PREVIEW.
     */
    public RelativeLayout rootLayout;
    /**
     * Receives the result of InterstitialAd.load in MESSAGE_AD_LOAD; it holds this activity so it
     * can reach the fields above.
     */
    public final AdLoadCallback adLoadCallback=new AdLoadCallback(this);
    @Override
    public final boolean handleMessage(Message message) {
        switch(message.what){
            case MESSAGE_SPINNER_CONFIGURE:{
                Spinner resolutionSpinner= findViewById(R.id.resolution);
                Spinner rangeSpinner=findViewById(R.id.lens_facing);
                Spinner fpsSpinner=findViewById(R.id.fps);
                // Arguments go in the order fps, resolution, lens-facing; the rangeSpinner that
                // MESSAGE_SPINNER_HIDE later reads comes from the lens_facing view here.
                gameBean.settingsSpinners =new GameSettingsSpinners(fpsSpinner,resolutionSpinner,rangeSpinner,gameBean);
                break;
            }
            case MESSAGE_SPINNER_HIDE:{
                // Hiding requires MESSAGE_SPINNER_CONFIGURE to have run first, because that is
                // where settingsSpinners is created.
                GameSettingsSpinners settingsSpinners = gameBean.settingsSpinners;
                ((View) settingsSpinners.rangeSpinner).setVisibility(View.GONE);
                ((View) settingsSpinners.sizeSpinner).setVisibility(View.GONE);
                ((View) settingsSpinners.fpsSpinner).setVisibility(View.GONE);
                break;
            }
            case MESSAGE_SHOW_CONNECT:{
                showAlertDialog(ALERT_DIALOG_CONNECT);
                break;
            }
            case MESSAGE_PERMISSION_RECORD:{
                // Each permission case passes its own message code and request id; a granted
                // permission calls the level back at once, otherwise the answer arrives in
                // onRequestPermissionsResult.
                ensurePermission(MESSAGE_PERMISSION_RECORD, PERMISSION_ALLOWED_RECORD_AUDIO_ID, Manifest.permission.RECORD_AUDIO);
                break;
            }
            case MESSAGE_PERMISSION_CAMERA:{
                ensurePermission(MESSAGE_PERMISSION_CAMERA, PERMISSION_ALLOWED_CAMERA_ID, Manifest.permission.CAMERA);
                break;
            }
            case MESSAGE_PERMISSION_WRITE:{
                ensurePermission(MESSAGE_PERMISSION_WRITE, PERMISSION_ALLOWED_WRITE_ID, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            }
            case MESSAGE_PERMISSION_DRAW:{
                // Opens the system page where the user can allow drawing over other apps for this
                // package; no result comes back, so the user returns by hand.
                final String action=Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
                Uri uri=Uri.parse("package:" + getPackageName());
                startActivity(new Intent(action,uri));
                break;
            }
            case MESSAGE_BRING_TO_FRONT:{
                Intent intent = new Intent(this, MainActivity.class);
                // With CLEAR_TOP, an existing instance of this activity is brought forward and any
                // activities above it in the task are finished, instead of a second copy being
                // stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
            case MESSAGE_PERMISSION_ACTION: {
                Uri uri = gameBean.contentUri;
                // A null contentUri makes this message do nothing.
                if (uri != null) {
                    final Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                    mediaIntent.setDataAndType(uri, "video/*");

                    // Build intent that displays a chooser dialog.

                    final Intent chooserIntent = Intent.createChooser(mediaIntent,
                            getString(R.string.open_video));

                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Lets the app chosen from the chooser read the content URI without holding a
                    // storage permission of its own.
                    chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(chooserIntent);
                }
                break;
            }
            case MESSAGE_ADD_PREVIEW:{
                // The PreviewView is stored in gameBean so MESSAGE_REMOVE_PREVIEW and the storage
                // permission result can find it later.
                PreviewView previewView = new PreviewView(gameBean);
                gameBean.previewView = previewView;
                rootLayout.addView(previewView);
                // Children are drawn in the order they are added, so the buttons and load view
                // added after the preview are drawn on top of it.
                rootLayout.addView(previewView.getPauseButton());
                rootLayout.addView(previewView.getRecordButton());
                rootLayout.addView(previewView.getRotateButton());
                rootLayout.addView(previewView.getFlashButton());
                rootLayout.addView(previewView.getFolderButton());
                rootLayout.addView(previewView.getLoadView());
                // The screen stays on while the preview is shown; MESSAGE_REMOVE_PREVIEW clears
                // this flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            }
            case MESSAGE_REMOVE_PREVIEW:{
                PreviewView previewView = gameBean.previewView;
                if (previewView != null) {
                    rootLayout.removeView(previewView);
                    rootLayout.removeView(previewView.getPauseButton());
                    rootLayout.removeView(previewView.getRecordButton());
                    rootLayout.removeView(previewView.getRotateButton());
                    rootLayout.removeView(previewView.getFlashButton());
                    rootLayout.removeView(previewView.getFolderButton());
                    rootLayout.removeView(previewView.getLoadView());
                }
                // Cleared even when no preview exists, so this message can be sent at any time.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            }
            case MESSAGE_HIDE_SYSTEM_UI:{
                hideSystemUi();
                break;
            }
            case MESSAGE_OVERLAY:{
                // A second start of a running service delivers another start command to the same
                // instance instead of creating a new one.
                startService(new Intent(this, WebcamService.class));
                break;
            }
            case MESSAGE_QUIT:{
                showAlertDialog(ALERT_DIALOG_QUIT);
                break;
            }
            case MESSAGE_ESTABLISH_SOCKET:{
                showAlertDialog(ALERT_DIALOG_ESTABLISH_SOCKET);
                break;
            }
            case MESSAGE_ENCODER_INFO:{
                showAlertDialog(ALERT_DIALOG_ENCODER_INFO);
                break;
            }
            case MESSAGE_IMAGE_CAPTURE:{
                showAlertDialog(ALERT_DIALOG_TEST_QUERY);
                break;
            }
            case MESSAGE_NICKNAME:{
                showAlertDialog(ALERT_DIALOG_NICKNAME);
                break;
            }
            case MESSAGE_COLOR_PICK:{
                // The dialog opens on the saved colour and reports the new one through
                // onColorPicked.
                ColorPickerDialog dialog = new ColorPickerDialog(this, this, gameBean.userColor);
                dialog.show();
                break;
            }
            case MESSAGE_DISPLAY_METRICS:{
                ScreenScaleConfig screenScale = gameBean.screen;
                WindowManager windowManager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
                int screenHeight;
                // From Android R the current window bounds give the size; older versions use the
                // real display metrics, which include the system bar areas.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
                    screenScale.width = bounds.width();
                    screenHeight = bounds.height();
                } else {
                    Display display = windowManager.getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getRealMetrics(metrics);
                    screenScale.width = metrics.widthPixels;
                    screenHeight = metrics.heightPixels;
                }
                screenScale.height = screenHeight;
                Drawable ground = DrawableLoader.load(this, R.drawable.ground);
                int groundWidth = ground.getIntrinsicWidth();
                int groundHeight = ground.getIntrinsicHeight();
                // 1 = landscape, 2 = portrait
                int groundOrientation = groundWidth > groundHeight ? 1 : 2;
                int width = screenScale.width;
                int height = screenScale.height;
                // A square screen counts as portrait, since only width > height yields landscape.
                int screenOrientation = width > height ? 1 : 2;
                // scale factors are computed in the orientation of the ground image and swapped back afterwards
                if (groundOrientation != screenOrientation) {
                    screenScale.width = height;
                    screenScale.height = width;
                }
                int scaledWidth = screenScale.width;
                int scaledHeight = screenScale.height;
                // Example: ground 1280x752 (landscape), screen 1080x2340 (portrait). The swap
                // makes width 2340 and height 1080, giving groundScaleX 2340/1280 ≈ 1.828 and
                // groundScaleY 1080/752 ≈ 1.436, and the same for scaleX and scaleY.
                float groundScaleX = screenScale.groundScaleX = (float) scaledWidth / groundWidth;
                float groundScaleY = screenScale.groundScaleY = (float) scaledHeight / groundHeight;
                float scaleX = screenScale.scaleX = (float) scaledWidth / 1280.0F;
                float scaleY = screenScale.scaleY = (float) scaledHeight / 752.0F;
                if (groundOrientation != screenOrientation) {
                    // Continuing the example, width goes back to 1080 and height to 2340,
                    // groundScaleX and scaleX become ≈ 1.436, and groundScaleY and scaleY become ≈
                    // 1.828.
                    screenScale.width = scaledHeight;
                    screenScale.height = scaledWidth;
                    screenScale.groundScaleX = groundScaleY;
                    screenScale.groundScaleY = groundScaleX;
                    screenScale.scaleX = scaleY;
                    screenScale.scaleY = scaleX;
                }
                // Uses scaleX after any swap back; in the example, 20 × 1.436 ≈ 28.7 pixels.
                screenScale.spacing = screenScale.scaleX * 20.0F;
                // Both stores are emptied once the new scales are written; the null checks let
                // this message run before either store exists.
                Store brushStore = gameBean.brushStore;
                if (brushStore != null) {
                    brushStore.entries.clear();
                }
                MultiHolder resourceStore = gameBean.resourceStore;
                if (resourceStore != null) {
                    ((ConcurrentSkipListMap) resourceStore.a).clear();
                }
                gameBean.currentLevel();
                // Runs last, after every field of gameBean.screen has its new value.
                coreController.setSizeState(3);
                break;
            }
            case MESSAGE_WEBBY_PAGE:{
                // Opens the developer's store page in whichever app handles the web link.
                Uri webpage = Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper");
                Intent intentWeb = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intentWeb);
                break;
            }

            case MESSAGE_AD_LOAD:{
                // Starts a new load only when no ad is already held, so repeated messages do not
                // replace a loaded ad.
                if(interstitialAd==null){
                    InterstitialAd.load(
                            this,
                            "ca-app-pub-0000000000000000/0000000000",
                            new AdRequest.Builder().build(),
                            adLoadCallback);
                }
                break;
            }
            case MESSAGE_AD_SHOW:{
                // Falls back in order: the loaded ad, then the IronSource interstitial if ready,
                // and with neither it only asks for a new load, so nothing is shown on this call.
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    interstitialAd=null;
                }
                else if(IronSource.isInterstitialReady()){
                    IronSource.showInterstitial("DefaultInterstitial");
                }
                else {
                    handler.sendEmptyMessage(MESSAGE_AD_LOAD);
                }
                break;
            }
            case MESSAGE_FACEBOOK:{
                boolean canUseFbSpecialIntent = false;

                try {
                    // getPackageInfo throws when the package is not installed, which leaves the
                    // flag false and selects the web page.
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    canUseFbSpecialIntent = true;
                } catch (Exception e) {
                    Log.v("TEST", "getFacebookIntent e:" + e.toString());
                }

                Intent intent;
                if (canUseFbSpecialIntent) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                    // Even with the app installed, the web page is used when no activity resolves
                    // the app link.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
                    }
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
                }

                startActivity(intent);
                break;
            }
            case MESSAGE_YOUTUBE:{
                // Opens the channel page in whichever app handles the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                startActivity(intent);
                break;
            }
        }
        return true;
    }
    /**
     * Checks the permission for this process; if held, the current level gets messageBase at once,
     * otherwise a request goes out with id as its request code. Example: CAMERA not held sends
     * request 1, whose result calls handle(MESSAGE_PERMISSION_CAMERA).
     */
    public final void ensurePermission(int messageBase, int id, String permission) {
        // Equals the platform's PackageManager.PERMISSION_GRANTED value.
        final int PERMISSION_GRANTED = 0;
        int pid = Process.myPid();
        int uid = Process.myUid();
        if (checkPermission(permission, pid, uid) == PERMISSION_GRANTED) {
            gameBean.currentLevel().handle(messageBase);
        } else {
            String[] permissions = new String[]{permission};

            if (TextUtils.isEmpty(permission)) {
                throw new IllegalArgumentException("Permission request for permissions "
                        + Arrays.toString(permissions) + " must not contain null or empty values");
            }

            // Below Android M no request is made, since permissions there are granted at install
            // time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionRequester.requestPermissions(this, permissions, id);
            }
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        handler = new Handler(Looper.myLooper(), this);
        // Requires the application object to be a GameBean; otherwise this cast throws
        // ClassCastException.
        gameBean = (GameBean) getApplicationContext();
        gameBean.currentActivity = this;
        // The viewer's camera address comes with the Intent that starts the activity.
        String peer = getIntent().getStringExtra("peer");
        if (peer != null) {
            gameBean.peerAddress = peer;
        }
        int stateIndex = gameBean.currentIndex;
        // Example: currentIndex -1 or -2 builds the stores; -4 sets requestedIndex to 2; any other
        // value, such as 0, sets it to -3.
        if (stateIndex == -1||stateIndex == -2) {
            gameBean.initStores();
        } else {
            gameBean.requestedIndex = stateIndex == -4 ? 2 : -3;
        }
        gameBean.mainHandler = handler;
        setContentView(R.layout.web_main);
        View decorView = getWindow().getDecorView();
        // From Android R the insets listener reacts to bar changes; older versions use the system
        // UI visibility listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            decorView.setOnApplyWindowInsetsListener(new InsetsListener(this));
        } else {
            decorView.setOnSystemUiVisibilityChangeListener(new VisibilityListener(this));
        }
        // Bars are hidden right away here, and again on each focus gain in onWindowFocusChanged.
        hideSystemUi();
        coreController = findViewById(R.id.core);
        rootLayout=findViewById(R.id.layout);
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);
        MobileAds.initialize(this, null);
        // Devices in this list get test ads from the mobile ads library instead of live ones.
        List<String> testDeviceIds = Arrays.asList(
                "94000E8AD573060C806100047195BF2A",
                "D26EDDCC4B51EEFCC410942D90FF8FAD",
                "AEF7953C9AB0AAF48243B33A6EB813BE",
                "4BB46284FC0A3139ECBDD18041A1DF54",
                "F55E7D5D45280C614CF36C4C78925EB7",
                "93BC2D077FFE012094BEEBFEE3B49006",
                "1CD86A9183E6D7303BEE8A527B30951F",
                "3E4395471A18E00B7D1142DC73F83182",
                "22ECBC52DAAC3C51003068E2C7D89EA3",
                "76BCEADEC06DF544C39EBC88BF725EB5"

        );
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GameBean game = coreController.app;
            int currentIndex = game.currentIndex;
            // back is only handled once the requested level is active
            if (currentIndex == game.requestedIndex) {
                // The level keyed by currentIndex in levelStore receives the press; while a switch
                // to another level is pending, the press is dropped.
                coreController.levelStore.get(currentIndex).onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the status and navigation bars using the API for each platform version; it is safe to
     * call repeatedly.
     */
    public final void hideSystemUi() {
        Window window = getWindow();
        // From Android P the window also gets translucent navigation, and WindowHelper adjusts its
        // layout attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            WindowHelper.setLayoutFlags(window.getAttributes());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                int types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
                controller.hide(types);
            }
        } else {
            // IMMERSIVE keeps the bars hidden until the user swipes, and the LAYOUT flags lay
            // content out as if the bars were absent, so the view does not jump when they appear.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }


    @Override
    public final void onResume() {
        // Starting a thread only while the flag is false keeps repeated resumes from running two
        // core loops at once; a loop left from before a quick pause is no longer the loop and ends.
        if(coreController.running==false){
            coreController.running = true;
            coreController.loop = new Thread(coreController);
            coreController.loop.start();
        }
        // The read order here must match the write order in onPause exactly: nickname string, colour
        // int, client count, then port, name and address per client, then seven ints from
        // sizeIndex to colorFormatIndex. Adding, removing or reordering a field on one side only will
        // misread every value after it.
        FileInputStream fileStream = null;
        try {
            // Same file name and field order as in onPause.
            fileStream = gameBean.currentActivity.openFileInput("WIFI_WEBCAM2");
            DataInputStream input = new DataInputStream(fileStream);
            gameBean.nickname = input.readUTF();
            gameBean.userColor = input.readInt();
            int clientCount = input.readInt();
            // Clients are stored again under keys 0 to count-1, so any gaps in the saved keys are
            // closed on reload.
            gameBean.clients = new ConcurrentSkipListMap<>();
            for (int i = 0; i < clientCount; i++) {
                ClientEntry entry = new ClientEntry();
                entry.index = i;
                entry.port = input.readInt();
                entry.name = input.readUTF();
                entry.address = input.readUTF();
                gameBean.clients.put(i, entry);
            }
            gameBean.sizeIndex = input.readInt();
            gameBean.cameraIndex = input.readInt();
            gameBean.fpsRangeIndex = input.readInt();
            gameBean.encoderMode = input.readInt();
            gameBean.encoderTypeIndex = input.readInt();
            gameBean.encoderNameIndex = input.readInt();
            gameBean.colorFormatIndex = input.readInt();
        } catch (FileNotFoundException e) {
            Log.v("TEST", "FileNotFoundException:" + e);
            gameBean.resetDefaults();
        } catch (IOException e) {
            Log.v("TEST", "restoreGameBean IOException:" + e);
            gameBean.resetDefaults();
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // super.onResume runs after the state is restored.
        super.onResume();
    }

    @Override
    public final void onPause() {
        // Cleared before saving, so the loop thread ends its run instead of continuing while the
        // activity is paused.
        coreController.running = false;
        FileOutputStream fileStream = null;
        try {
            // MODE_PRIVATE overwrites the earlier contents of the file instead of adding to them.
            fileStream = gameBean.currentActivity.openFileOutput("WIFI_WEBCAM2", Activity.MODE_PRIVATE);
            DataOutputStream output = new DataOutputStream(fileStream);
            // nickname and every client's name and address must be non-null, since writeUTF throws
            // NullPointerException on null.
            output.writeUTF(gameBean.nickname);
            output.writeInt(gameBean.userColor);
            output.writeInt(gameBean.clients.size());
            // Values come out in ascending key order. Example: clients under keys 0, 2 and 5 are
            // written in that order and read back under keys 0, 1 and 2.
            for (ClientEntry entry : (Iterable<ClientEntry>) gameBean.clients.values()) {
                output.writeInt(entry.port);
                output.writeUTF(entry.name);
                output.writeUTF(entry.address);
            }
            output.writeInt(gameBean.sizeIndex);
            output.writeInt(gameBean.cameraIndex);
            output.writeInt(gameBean.fpsRangeIndex);
            output.writeInt(gameBean.encoderMode);
            output.writeInt(gameBean.encoderTypeIndex);
            output.writeInt(gameBean.encoderNameIndex);
            output.writeInt(gameBean.colorFormatIndex);
        } catch (FileNotFoundException e) {
            Log.v("TEST", "FileNotFoundException:" + e);
        } catch (IOException e) {
            Log.v("TEST", "IOException:" + e);
        } finally {
            // DataOutputStream keeps no buffer of its own, so closing the file stream alone loses
            // no written bytes.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onPause();
    }

    /**
     * Each dialog id equals the message code that opens it.
     */
    private final int ALERT_DIALOG_ENCODER_INFO = MESSAGE_ENCODER_INFO;
    private final int ALERT_DIALOG_CONNECT = MESSAGE_SHOW_CONNECT;
    private final int ALERT_DIALOG_QUIT = MESSAGE_QUIT;
    private final int ALERT_DIALOG_ESTABLISH_SOCKET = MESSAGE_ESTABLISH_SOCKET;
    private final int ALERT_DIALOG_TEST_QUERY = MESSAGE_IMAGE_CAPTURE;
    private final int ALERT_DIALOG_NICKNAME = MESSAGE_NICKNAME;
    @Override
    public final void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        final int PERMISSION_CALLBACK_CAMERA=1,PERMISSION_CALLBACK_STORAGE=2,PERMISSION_CALLBACK_RECORD=3;
        switch (requestCode) {
            case PERMISSION_CALLBACK_CAMERA:{
                // Same code as ensurePermission sends when CAMERA is already held.
                gameBean.currentLevel().handle(MESSAGE_PERMISSION_CAMERA);
                break;
            }
            case PERMISSION_CALLBACK_STORAGE:{
                // This branch requires a preview to have been added first (previewView set by
                // MESSAGE_ADD_PREVIEW).
                PreviewView previewView=gameBean.previewView;
                previewView.recordButton.setImageDrawable(previewView.applicationContext.resourceStore.drawable(52));
                previewView.videoProcessor.state=0;
                break;
            }
            case PERMISSION_CALLBACK_RECORD:{
                // Same code as ensurePermission sends when RECORD_AUDIO is already held.
                gameBean.currentLevel().handle(MESSAGE_PERMISSION_RECORD);
                break;
            }
        }
    }

    @Override
    public final void onColorPicked(int color) {
        gameBean.userColor=color;
        gameBean.currentLevel().handle(MESSAGE_COLOR_PICK);
    }

    /**
     * Fills the name spinner with the keys of the codec entry picked by encoderTypeIndex, in the
     * map's sorted order, and selects encoderNameIndex.
     */
    public final void populateNameSpinner(View timeDialogContent) {
        EncoderSizeSelector encoderSizeSelector = gameBean.encoderSelector;
        Spinner sizeSpinner = timeDialogContent.findViewById(R.id.name_spinner);
        // encoderTypeIndex is used as a position in the codecs key order, not as a key. It must already
        // be within range, which the encoder dialog ensures before calling.
        String typeKey = ((ConcurrentSkipListMap<String, ?>) encoderSizeSelector.codecMap).keySet().toArray(new String[0])[((GameBean) encoderSizeSelector.settings).encoderTypeIndex];
        // The inner map's keys become the spinner entries in sorted order.
        String[] sizes= ((ConcurrentSkipListMap<String, ?>) ((ConcurrentSkipListMap) encoderSizeSelector.codecMap).get(typeKey)).keySet().toArray(new String[0]);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, sizes);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(arrayAdapter);
        // Example: three names with encoderNameIndex 5 resets the index to 0, both in the spinner
        // and in gameBean; with no names the stored index is left untouched.
        if(sizes.length>0){
            int id=gameBean.encoderNameIndex;
            if(id<sizes.length)
                sizeSpinner.setSelection(id);
            else {
                id=DEFAULT_INT;
                gameBean.encoderNameIndex=id;
                sizeSpinner.setSelection(id);
            }
        }
    }
    /**
     * Fills the format spinner with a label for each colour format of the chosen codec and selects
     * colorFormatIndex, clamping it like the name spinner.
     */
    public final void populateFormatSpinner(View dialogContent) {
        EncoderSizeSelector encoderSizeSelector = gameBean.encoderSelector;
        Spinner sizeSpinner = dialogContent.findViewById(R.id.format_spinner);
        // The list from findCodecInfo sets both the number of entries and which positions get a
        // label.
        Vector<Integer> formats= encoderSizeSelector.findCodecInfo().colorFormats;
        String[] formatNames=new String[formats.size()];
        for(int i=0;i<formats.size();++i){
            // Each Integer is unboxed for the comparison with the int constants.
            if(formats.get(i)==MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible){
                formatNames[i]="YUV420";
            }
            else if(formats.get(i)==MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface){
                formatNames[i]="Surface";
            }
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, formatNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(arrayAdapter);
        // Example: two formats with colorFormatIndex 3 resets the index to 0; an empty list leaves
        // it unchanged.
        if(formats.size()>0){
            int id=gameBean.colorFormatIndex;
            if(id<formats.size())
                sizeSpinner.setSelection(id);
            else {
                id=DEFAULT_INT;
                gameBean.colorFormatIndex=id;
                sizeSpinner.setSelection(id);
            }
        }
    }

    /**
     * Builds and shows the dialog for dialogId; nickname, quit and connect return early, while the
     * test, socket and encoder cases break to a shared ending that adds a cancel button and the
     * content view.
     */
    public final void showAlertDialog(int dialogId) {
        LayoutInflater factory=LayoutInflater.from(this);
        View dialogContent = null;
        AlertDialog.Builder menuBox=null;
        DialogClickHandler clickListener=null;
        switch(dialogId)
        {
            case ALERT_DIALOG_NICKNAME:
            {
                final View textEntryView = factory.inflate(R.layout.nickname_dialog, null);
                usernameEdit=textEntryView.findViewById(R.id.username_edit);
                // The field keeps the edit box reachable after this method returns, and it starts
                // with the saved nickname.
                usernameEdit.setText(gameBean.nickname);
                menuBox = new AlertDialog.Builder(this);
                menuBox.setIcon(R.mipmap.alert_dialog_icon);
                menuBox.setTitle(R.string.alert_dialog_nick);
                menuBox.setView(textEntryView);
                menuBox.setPositiveButton(R.string.dialog_ok,
                        new DialogClickHandler(this, 2));
                menuBox.setNegativeButton(R.string.dialog_cancel,
                        new DialogClickHandler(this, 3));
                menuBox.create();
                menuBox.show();
                return;
            }
            case ALERT_DIALOG_QUIT:
            {
                final View textEntryView = factory.inflate(R.layout.quit_dialog, null);
                menuBox = new AlertDialog.Builder(this);
                menuBox.setIcon(R.mipmap.alert_dialog_icon);
                menuBox.setTitle(R.string.alert_dialog_quit);
                menuBox.setView(textEntryView);
                menuBox.setPositiveButton(R.string.dialog_ok,
                        new DialogClickHandler(this, 4));
                menuBox.setNegativeButton(R.string.dialog_cancel,
                        new DialogClickHandler(this, 5));
                menuBox.create();
                menuBox.show();
                return;
            }
            // Only a cancel button is added, in the shared ending, and it uses handler code 7.
            case ALERT_DIALOG_TEST_QUERY:{
                dialogContent = factory.inflate(R.layout.record, null);
                menuBox = new AlertDialog.Builder(this);
                menuBox.setIcon(R.mipmap.alert_dialog_icon);
                menuBox.setTitle(R.string.dialog_error);
                clickListener = new DialogClickHandler(this, 7);
                break;
            }
            // Like the test dialog, this one gets only the cancel button from the shared ending,
            // with code 6.
            case ALERT_DIALOG_ESTABLISH_SOCKET:{
                dialogContent = factory.inflate(R.layout.socket, null);
                menuBox = new AlertDialog.Builder(this);
                menuBox.setIcon(R.mipmap.alert_dialog_icon);
                menuBox.setTitle(R.string.dialog_error);
                clickListener = new DialogClickHandler(this, 6);
                break;
            }
            // No buttons are set here, so only the inflated view can close this dialog.
            case ALERT_DIALOG_CONNECT:
            {
                dialogContent = factory.inflate(R.layout.question, null);
                menuBox = new AlertDialog.Builder(this);
                menuBox.setIcon(R.mipmap.alert_dialog_icon);
                menuBox.setTitle(R.string.dialog_connect);
                menuBox.setView(dialogContent);
                menuBox.create();
                menuBox.show();
                return;
            }
            case ALERT_DIALOG_ENCODER_INFO:{
                // Fills all three spinners from gameBean.encoderSelector before attaching their
                // listeners, then adds OK (code 0) with cancel (code 1) left to the shared ending.
                dialogContent = factory.inflate(R.layout.encoder_dialog, null);
                menuBox = new AlertDialog.Builder(this);
                menuBox.setIcon(R.mipmap.alert_dialog_icon);
                menuBox.setTitle(R.string.dialog_encoder);
                EncoderSizeSelector encoderSizeSelector = gameBean.encoderSelector;
                Spinner typeSpinner = dialogContent.findViewById(R.id.type_spinner);
                // Keys are taken in the map's sorted order, the same order populateNameSpinner
                // indexes into.
                String[] keys=((ConcurrentSkipListMap<String, ?>) encoderSizeSelector.codecMap).keySet().toArray(new String[0]);
                ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, keys);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                typeSpinner.setAdapter(arrayAdapter);
                // The type index is clamped before the name spinner is filled, because
                // populateNameSpinner uses encoderTypeIndex as a position in the same key order.
                if(keys.length>0){
                    int id=gameBean.encoderTypeIndex;
                    if(id<keys.length)
                        typeSpinner.setSelection(id);
                    else {
                        id=DEFAULT_INT;
                        gameBean.encoderTypeIndex=id;
                        typeSpinner.setSelection(id);
                    }
                }
                populateNameSpinner(dialogContent);
                populateFormatSpinner(dialogContent);
                ((Spinner) dialogContent.findViewById(R.id.type_spinner)).setOnItemSelectedListener(new SpinnerItemListener(this, dialogContent, 0));
                ((Spinner) dialogContent.findViewById(R.id.name_spinner)).setOnItemSelectedListener(new SpinnerItemListener(this, dialogContent, 1));
                ((Spinner) dialogContent.findViewById(R.id.format_spinner)).setOnItemSelectedListener(new SpinnerSelectionListener(3, this));
                menuBox.setPositiveButton(R.string.dialog_ok,
                        new DialogClickHandler(this, 0));
                clickListener=new DialogClickHandler(this, 1);
                break;
            }
            // Unknown ids return before the shared ending runs, so menuBox is never used while
            // null.
            default:
                return;
        }
        // Shared by the test, socket and encoder dialogs, each of which set menuBox, dialogContent
        // and clickListener in its case.
        menuBox.setNegativeButton(R.string.dialog_cancel,clickListener);
        menuBox.setView(dialogContent);
        Dialog dialog=menuBox.create();
        dialog.show();
    }
}

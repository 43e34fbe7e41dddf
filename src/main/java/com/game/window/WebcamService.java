/*
 * Runs the camera side of a session as a Service. onCreate puts a two-icon overlay window on
 * screen and a Handler on the creating thread's looper. Messages to that handler drive start and
 * stop. start builds the video and audio configs from the GameBean choices, prepares the encoders
 * and launches the StreamManager thread. onPacket answers each viewer's hello with the stream
 * parameters once the encoders have filled in the codec data, and removes the session on bye. stop
 * sends bye to every session, then shuts down the encoders, the stream sockets and the
 * SocketManager, and stops the service. The volatile state field records each outcome, and fail
 * polls it.
 */
package com.game.window;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.MultiHolder;

import app.camera.AudioConfig;
import app.camera.AudioEncoder;
import app.camera.VideoConfig;
import app.camera.VideoEncoder;
import app.dialog.DialogClickHandler;
import app.notification.EncoderSizeSelector;
import app.session.ClientEntry;
import app.session.ConnectionMessage;
import app.session.HandlerHolder;
import app.session.PacketTask;
import app.session.SocketListener;
import app.session.SocketManager;
import app.session.StreamManager;
import app.session.StreamServer;
import app.util.EventFactory;
import com.game.core.GameBean;
import com.game.wifiwebcam2.R;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The camera side of a session. state: 1 created, 3 encoders ready, 4 the encoders could not be set
 * up, 5 session live (set by WebcamScreen), 6 stopped, 7 failed while live, 8 failed to start.
 * Messages: 1 close the overlay and the dialog, 2 start, 4 stop, 7 the preview is shown.
 */
public final class WebcamService extends Service implements SocketListener, Handler.Callback, View.OnClickListener
{
	public GameBean gameBean;
	public Handler handler;
	/**
	 * state is volatile because fail() loops reading it while other code changes it.
	 */
	public volatile int state;
	public volatile boolean active;
	public SocketManager socketManager;
	public HandlerHolder handlerHolder;
	/**
	 * Slot a holds the VideoEncoder and slot b the AudioEncoder, which may be null.
	 */
	public MultiHolder encoders;
	public StreamManager streamManager;
	public VideoConfig videoConfig;
	public AudioConfig audioConfig;
	public WindowManager windowManager;
	public LinearLayout overlay;
	public ImageView touchView;
	public AlertDialog dialog;
	
	@Override
	public IBinder onBind( Intent intent )
	{
		return null;
	}
	
	public static int windowType()
	{
		// API 26 and later require TYPE_APPLICATION_OVERLAY for windows over other apps; older
		// versions use TYPE_PHONE.
		return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		gameBean = ( GameBean ) getApplication();
		gameBean.webcamService = this;
		socketManager = gameBean.socketManager;
		// The Handler is built on the looper of the thread running onCreate, so handleMessage, and
		// with it start and stop, runs on that thread.
		handler = new Handler( Looper.myLooper(), this );
		// the overlay: touch opens the dialog back to the app, remove takes the overlay away
		windowManager = ( WindowManager ) getSystemService( WINDOW_SERVICE );
		overlay = new LinearLayout( this );
		touchView = new ImageView( this );
		touchView.setImageDrawable( gameBean.resourceStore.drawable( 47 ) );
		touchView.setOnClickListener( this );
		overlay.addView( touchView );
		final ImageView removeView = new ImageView( this );
		removeView.setImageDrawable( gameBean.resourceStore.drawable( 46 ) );
		removeView.setOnClickListener( this );
		overlay.addView( removeView );
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams( WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, windowType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT );
		params.gravity = Gravity.TOP | Gravity.START;
		windowManager.addView( overlay, params );
		state = 1;
	}
	
	@Override
	public void onClick( View v )
	{
		// The only other listened view is the remove icon, which closes the overlay through
		// message 1.
		if( v != touchView )
		{
			handler.sendEmptyMessage( 1 );
			return;
		}
		// Only one dialog exists at a time; the dismiss listener clears the field so a later touch
		// can open another.
		if( dialog != null ) return;
		final AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.app_name );
		builder.setPositiveButton( R.string.dialog_ok, new DialogClickHandler( this, 8 ) );
		builder.setNegativeButton( R.string.dialog_cancel, null );
		dialog = builder.create();
		dialog.setOnDismissListener( new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss( DialogInterface d )
			{
				dialog = null;
			}
		} );
		// A Service has no activity window, so the dialog needs the overlay window type to be
		// shown at all.
		dialog.getWindow().setType( windowType() );
		dialog.show();
	}
	
	@Override
	public boolean handleMessage( Message msg )
	{
		if( msg.what == 1 )
		{
			if( dialog != null ) dialog.dismiss();
			// The null check, and clearing the field after it, make a second message 1 skip
			// removeView.
			if( overlay != null ) windowManager.removeView( overlay );
			overlay = null;
		}
		else if( msg.what == 2 ) start();
		else if( msg.what == 4 )
		{
			stop();
			// State 6 is set after stop() returns, so it overrides whatever state the stop left.
			state = 6;
		}
		else if( msg.what == 7 ) active = true;
		return true;
	}
	
	// the stream parameters from the chosen camera, size, fps, encoder mode and audio toggle
	public void start()
	{
		try
		{
			final EncoderSizeSelector store = gameBean.encoderSelector;
			final Size size = store.getCurrentSize();
			videoConfig = new VideoConfig();
			videoConfig.width = size.getWidth();
			videoConfig.height = size.getHeight();
			videoConfig.frameRate = store.getMaxFps();
			// The bit rate is a simple product; for example, 1280x720 at 30 fps gives 1280 * 720 *
			// 30 / 8 = 3,456,000.
			videoConfig.bitRate = videoConfig.width * videoConfig.height * videoConfig.frameRate / 8;
			if( gameBean.encoderMode == 1 ) videoConfig.mimeType = "video/hevc";
			else if( gameBean.encoderMode == 2 ) videoConfig.mimeType = ( ( String[] ) ( ( ConcurrentSkipListMap ) store.codecMap ).keySet().toArray( new String[ 0 ] ) )[ gameBean.encoderTypeIndex ];
			else videoConfig.mimeType = "video/avc";
			audioConfig = new AudioConfig();
			// Audio is enabled only when audioMode is 0; every other value turns it off.
			audioConfig.enabled = gameBean.audioMode == 0;
			audioConfig.sampleRate = 44100;
			audioConfig.channelCount = 2;
			audioConfig.bitRate = 128000;
			// twice the smallest buffer, so the reads keep up
			audioConfig.bufferSize = 2 * AudioRecord.getMinBufferSize( 44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT );
			streamManager = new StreamManager();
			streamManager.clients = new ConcurrentSkipListMap();
			streamManager.game = gameBean;
			encoders = new MultiHolder( 6 );
			// The stream thread starts only after the encoders prepare successfully, and the
			// server address and port are published only then.
			if( encoders.prepareEncoders( videoConfig, audioConfig, gameBean, streamManager ) )
			{
				streamManager.running = true;
				new Thread( streamManager ).start();
				// If ownAddress throws here, the stream thread is already running; the catch's
				// stop() ends it by clearing running and closing its sockets.
				gameBean.serverAddress = ownAddress();
				gameBean.serverPort = 9922;
				state = 3;
			}
			else
			{
				// The failed encoders are dropped before stop() so stop does not try to stop or
				// release them.
				encoders = null;
				stop();
				state = 4;
			}
		}
		catch( final Exception e )
		{
			// Any exception from the setup above, including the address lookup, leads to a full
			// stop and state 8.
			Log.v( "TEST", "WebcamService start e:" + e );
			stop();
			state = 8;
		}
	}
	
	// this phone's IPv4 address on the local network
	public static String ownAddress() throws IOException
	{
		String address = "0.0.0.0";
		for( final NetworkInterface n : Collections.list( NetworkInterface.getNetworkInterfaces() ) )
		{
			for( final InetAddress a : Collections.list( n.getInetAddresses() ) )
			{
				if( a instanceof Inet4Address && !a.isLoopbackAddress() ) address = a.getHostAddress();
			}
		}
		return address;
	}
	
	// bye to every viewer, then the camera, encoders, servers and sockets
	public void stop()
	{
		// Each bye goes out on its own thread, so stop() does not wait on any viewer's socket. The
		// client is looked up in clients by the session id.
		for( final Iterator x = socketManager.sessions.keySet().iterator(); x.hasNext(); )
		{
			final int id = ( Integer ) x.next();
			final ConnectionMessage bye = EventFactory.create( 3 );
			bye.clientId = id;
			new Thread( new PacketTask( ( ClientEntry ) socketManager.clients.get( id ), bye ) ).start();
		}
		if( handlerHolder != null ) handlerHolder.stop();
		if( encoders != null )
		{
			final VideoEncoder video = ( VideoEncoder ) encoders.a;
			// an encoder whose thread never started is released here, a running one releases itself
			if( video.running ) video.running = false;
			else video.release();
			final AudioEncoder audio = ( AudioEncoder ) encoders.b;
			if( audio != null )
			{
				if( audio.running ) audio.running = false;
				else audio.release();
			}
		}
		if( streamManager != null )
		{
			// Closing the server socket makes a blocked accept() throw, so the stream thread can
			// see running is false and leave.
			streamManager.running = false;
			try
			{
				if( streamManager.serverSocket != null ) streamManager.serverSocket.close();
			}
			catch( final IOException e )
			{
				e.printStackTrace();
			}
			// Each per-client StreamServer is flagged to stop and then has its socket closed,
			// which unblocks any pending read or write.
			for( final Iterator x = streamManager.clients.values().iterator(); x.hasNext(); )
			{
				final StreamServer server = ( StreamServer ) x.next();
				server.running = false;
				try
				{
					server.socket.close();
				}
				catch( final IOException e )
				{
					e.printStackTrace();
				}
			}
		}
		socketManager.stop();
		// stopSelf comes last, after every thread and socket has been told to end.
		stopSelf();
	}
	
	// a failure once the session is live: the screen set state 5 after starting the camera thread and the sockets
	public void fail()
	{
		// While the start is still at state 3 this waits in 10 ms steps for the screen to set 5.
		// An interrupt gives up without stopping anything.
		while( state == 3 )
		{
			try
			{
				Thread.sleep( 10 );
			}
			catch( final InterruptedException e )
			{
				return;
			}
		}
		// Only a live session is stopped here. For example, after message 4 the state is 6, so a
		// later failure does nothing.
		if( state != 5 ) return;
		stop();
		state = 7;
	}
	
	// hello opens a session and answers with the stream parameters, bye closes it
	@Override
	public void onPacket( ConnectionMessage packet, int clientId )
	{
		if( packet.type == 1 )
		{
			// The client must already be in clients, or the name assignment throws
			// NullPointerException. It joins sessions before the wait, so a stop during the wait
			// still sends it a bye.
			final ClientEntry client = ( ClientEntry ) socketManager.clients.get( clientId );
			client.name = packet.text;
			socketManager.sessions.put( clientId, client );
			// the encoders fill the codec data from their first output format
			while( socketManager.running && ( videoConfig.codecSpecific0 == null || audioConfig.enabled && audioConfig.codecSpecificData == null ) )
			{
				try
				{
					Thread.sleep( 10 );
				}
				catch( final InterruptedException e )
				{
					return;
				}
			}
			final ConnectionMessage answer = EventFactory.create( 2 );
			answer.clientId = clientId;
			answer.videoConfig = videoConfig;
			answer.audioConfig = audioConfig;
			socketManager.dispatch( answer );
		}
		else if( packet.type == 3 )
		{
			// A bye removes the session and, if a StreamServer exists for this client, tells it to
			// stop.
			socketManager.sessions.remove( clientId );
			final StreamServer server = ( StreamServer ) streamManager.clients.get( clientId );
			if( server != null ) server.running = false;
		}
	}
	
	@Override
	public void onServerError()
	{
		// fail() may wait for the session to go live before it stops it, and only then is message
		// 15 sent to the main handler.
		fail();
		gameBean.mainHandler.sendEmptyMessage( 15 );
	}
}

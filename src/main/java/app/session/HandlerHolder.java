/*
 * prepare sets running and starts a thread through WorkDispatcher, passing this as both runnable
 * and callback. run waits for the handler and the live session, then posts message 2. On the
 * looper thread, open chains camera callbacks: opened device, configured session, repeating record
 * request, and finally the encoders start. Any failure along that chain calls service.fail(). stop
 * posts message 3 to close everything.
 */
package app.session;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import app.camera.CodecCapability;
import app.camera.VideoEncoder;
import com.game.core.GameBean;
import com.game.window.WebcamService;
import workers.WorkDispatcher;

import java.util.Collections;
import java.util.Vector;

// The camera thread: a looper (WorkDispatcher kind 7) that opens the chosen camera into the video
// encoder's input surface at the chosen fps range and then starts the encoders.
public final class HandlerHolder implements Runnable, Handler.Callback
{
	public Handler handler;
	public boolean running;
	public GameBean gameBean;
	public CameraDevice camera;
	public CameraCaptureSession session;
	
	public HandlerHolder()
	{
	}
	
	public HandlerHolder( GameBean gameBean )
	{
		this.gameBean = gameBean;
	}
	
	public void prepare()
	{
		running = true;
		new Thread( new WorkDispatcher( 7, this, this ) ).start();
	}
	
	public void attach( HandlerHolder holder )
	{
		// Stores the given holder, not this one, in gameBean.handlerHolder.
		gameBean.handlerHolder = holder;
	}
	
	// waits for the looper and for the session the screen marks live (service state 5), then opens the camera there
	@Override
	public void run()
	{
		// Polls every 10 ms. Clearing running also ends the wait, and then no open message is
		// posted.
		while( running && ( handler == null || gameBean.webcamService.state != 5 ) )
		{
			try
			{
				Thread.sleep( 10 );
			}
			catch( final InterruptedException e )
			{
				// An interrupt gives up without opening the camera.
				return;
			}
		}
		if( running ) handler.sendEmptyMessage( 2 );
	}
	
	public void stop()
	{
		running = false;
		// Without a handler nothing is posted here, but run then sees running cleared and posts no
		// open message either.
		if( handler != null ) handler.sendEmptyMessage( 3 );
	}
	
	// 1 looper ready, 2 open the camera, 3 close it and end the thread
	@Override
	public boolean handleMessage( Message msg )
	{
		if( msg.what == 2 ) open();
		else if( msg.what == 3 )
		{
			if( session != null ) session.close();
			if( camera != null ) camera.close();
			session = null;
			camera = null;
			// The looper is quit only after the session and camera are closed, so its thread ends
			// with both released.
			Looper.myLooper().quit();
		}
		return true;
	}
	
	public void open()
	{
		final WebcamService service = gameBean.webcamService;
		// The encoder's input surface is the only capture target, so frames go straight from the
		// camera into the codec.
		final Surface surface = ( ( VideoEncoder ) service.encoders.a ).inputSurface;
		// cameraIndex picks the capability from encoderSelector.formats; fpsRangeIndex later picks
		// a range within it.
		final CodecCapability capability = ( CodecCapability ) ( ( Vector ) gameBean.encoderSelector.formats ).get( gameBean.cameraIndex );
		try
		{
			final CameraManager manager = ( CameraManager ) gameBean.getSystemService( Context.CAMERA_SERVICE );
			manager.openCamera( capability.cameraId, new CameraDevice.StateCallback()
			{
				@Override
				public void onOpened( CameraDevice device )
				{
					camera = device;
					// A stop that arrived while the camera was opening closes the new device at
					// once instead of starting a session.
					if( !running )
					{
						device.close();
						return;
					}
					try
					{
						device.createCaptureSession( Collections.singletonList( surface ), new CameraCaptureSession.StateCallback()
						{
							@Override
							public void onConfigured( CameraCaptureSession s )
							{
								session = s;
								try
								{
									final CaptureRequest.Builder builder = device.createCaptureRequest( CameraDevice.TEMPLATE_RECORD );
									builder.addTarget( surface );
									// The chosen range bounds the auto-exposure frame rate, which
									// limits how often frames reach the encoder.
									builder.set( CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, capability.fpsRanges[ gameBean.fpsRangeIndex ] );
									s.setRepeatingRequest( builder.build(), null, handler );
									// startEncoders is called only after the repeating request is
									// set. If setting the request throws, the encoders are not
									// started and the service fails instead.
									service.encoders.startEncoders();
								}
								catch( final Exception e )
								{
									Log.v( "TEST", "HandlerHolder request e:" + e );
									service.fail();
								}
							}
							
							@Override
							public void onConfigureFailed( CameraCaptureSession s )
							{
								service.fail();
							}
						}, handler );
					}
					catch( final Exception e )
					{
						Log.v( "TEST", "HandlerHolder session e:" + e );
						service.fail();
					}
				}
				
				@Override
				public void onDisconnected( CameraDevice device )
				{
					service.fail();
				}
				
				@Override
				public void onError( CameraDevice device, int error )
				{
					service.fail();
				}
			}, handler );
		}
		catch( final Exception e )
		{
			// no such camera, no permission, or the camera is busy
			Log.v( "TEST", "HandlerHolder open e:" + e );
			service.fail();
		}
	}
}

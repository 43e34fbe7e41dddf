/*
 * The camera writes frames into inputSurface and the codec encodes them, so run only pulls output.
 * Each ready buffer becomes a kind 0 packet carrying the frame's flags and timestamp, and it is
 * broadcast. A format change refreshes the codec-specific data in videoConfig. Clearing running
 * ends the loop at the next dequeue.
 */
package app.camera;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import app.media.Packet;
import app.session.StreamManager;
import com.game.core.GameBean;

import java.nio.ByteBuffer;

// Drains the video encoder fed by the camera through inputSurface and broadcasts its frames.
public final class VideoEncoder implements Runnable
{
	public final GameBean game;
	public VideoConfig videoConfig;
	public StreamManager dispatcher;
	public MediaCodec codec;
	public Surface inputSurface;
	public boolean running;
	
	public VideoEncoder( GameBean game )
	{
		this.game = game;
	}
	
	// csd-0 and csd-1 of the output format; a missing one is sent empty
	public static byte[] codecData( MediaFormat format, String key )
	{
		// duplicate() reads through a separate position, so the format's own buffer is not
		// consumed. A buffer with 20 bytes remaining gives a 20-byte array.
		final ByteBuffer b = format.containsKey( key ) ? format.getByteBuffer( key ) : null;
		if( b == null ) return new byte[ 0 ];
		final byte[] data = new byte[ b.remaining() ];
		b.duplicate().get( data );
		return data;
	}
	
	public void release()
	{
		codec.release();
		if( inputSurface != null ) inputSurface.release();
	}
	
	@Override
	public void run()
	{
		final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		try
		{
			codec.start();
			while( running )
			{
				// Blocks up to 10 ms at a time, so a cleared running is noticed at the next return
				// from this call.
				final int index = codec.dequeueOutputBuffer( info, 10000 );
				if( index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED )
				{
					final MediaFormat format = codec.getOutputFormat();
					videoConfig.codecSpecific1 = codecData( format, "csd-1" );
					videoConfig.codecSpecific0 = codecData( format, "csd-0" );
				}
				else if( index >= 0 )
				{
					// codec-specific data travels in the stream parameters, not as a frame
					if( ( info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG ) == 0 && info.size > 0 )
					{
						final ByteBuffer out = codec.getOutputBuffer( index );
						final Packet p = new Packet();
						p.kind = 0;
						p.flags = info.flags;
						p.timestamp = info.presentationTimeUs;
						p.payload = new byte[ info.size ];
						out.position( info.offset );
						out.get( p.payload );
						dispatcher.broadcast( p, 10 );
					}
					codec.releaseOutputBuffer( index, false );
				}
			}
			codec.stop();
		}
		catch( final IllegalStateException e )
		{
			Log.v( "TEST", "VideoEncoder run e:" + e );
		}
		// Reached after a normal stop and after an IllegalStateException, releasing both the codec
		// and the input surface.
		release();
	}
}

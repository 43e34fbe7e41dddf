/*
 * Runs on its own thread as a loop. Each pass reads a chunk of microphone samples into buffer,
 * queues it into the codec, then drains every ready output buffer and broadcasts each as a
 * one-sample packet. Clearing running or audioConfig.enabled ends the loop, after which the
 * recorder and codec are stopped and released.
 */
package app.camera;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.util.Log;

import app.media.Packet;
import app.media.Sample;
import app.session.StreamManager;

import java.nio.ByteBuffer;

// Reads the microphone into the AAC encoder and broadcasts its output.
public final class AudioEncoder implements Runnable
{
	public AudioConfig audioConfig;
	public StreamManager dispatcher;
	public byte[] buffer;
	public AudioRecord audioRecord;
	public MediaCodec codec;
	public boolean running;
	
	public void release()
	{
		if( audioRecord != null ) audioRecord.release();
		if( codec != null ) codec.release();
	}
	
	@Override
	public void run()
	{
		final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		try
		{
			codec.start();
			while( running && audioConfig.enabled )
			{
				final int read = audioRecord.read( buffer, 0, buffer.length );
				if( read > 0 )
				{
					// Waits up to 10 ms for a free input buffer; the timeout is given in
					// microseconds.
					final int in = codec.dequeueInputBuffer( 10000 );
					if( in >= 0 )
					{
						final ByteBuffer input = codec.getInputBuffer( in );
						input.clear();
						input.put( buffer, 0, read );
						// The timestamp is the current time in microseconds, the same unit as
						// presentationTimeUs.
						codec.queueInputBuffer( in, 0, read, System.nanoTime() / 1000, 0 );
					}
				}
				int index;
				// A zero timeout drains only what is ready now. A format change keeps the drain
				// going even though its index is negative.
				while( ( index = codec.dequeueOutputBuffer( info, 0 ) ) >= 0 || index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED )
				{
					if( index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED )
					{
						audioConfig.codecSpecificData = VideoEncoder.codecData( codec.getOutputFormat(), "csd-0" );
						continue;
					}
					// Codec-config and empty buffers are released below but never broadcast.
					if( ( info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG ) == 0 && info.size > 0 )
					{
						final ByteBuffer out = codec.getOutputBuffer( index );
						final Sample sample = new Sample();
						sample.flags = info.flags;
						sample.timestamp = info.presentationTimeUs;
						sample.data = new byte[ info.size ];
						out.position( info.offset );
						out.get( sample.data );
						final Packet p = new Packet();
						p.kind = 1;
						p.entries.add( sample );
						dispatcher.broadcast( p, 10 );
					}
					codec.releaseOutputBuffer( index, false );
				}
			}
			audioRecord.stop();
			codec.stop();
		}
		catch( final RuntimeException e )
		{
			// without a working encoder the stream goes on without sound
			Log.v( "TEST", "AudioEncoder run e:" + e );
			audioConfig.enabled = false;
		}
		release();
	}
}

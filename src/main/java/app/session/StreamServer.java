/*
 * Sends packets to one stream client, pacing output with sleepMs. broadcast feeds videoData; the
 * loop moves queued packets into pending under increasing nextIndex keys and writes them in
 * sendIndex order, each framed by the 1111 and 3333 markers that StreamClient checks. When nothing
 * is queued it sends an empty Packet, so the client keeps receiving data. Any write or sleep
 * failure ends the thread and closes the socket.
 */
package app.session;

import android.util.Log;

import app.media.Packet;
import app.util.EventFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public final class StreamServer implements Runnable
{
	public BufferedOutputStream output = null;
	public BufferedInputStream input = null;
	public Socket socket = null;
	public ConcurrentSkipListMap pending, videoData, audioData;
	/**
	 * queueIndex keys the videoData entries added by broadcast; nextIndex and sendIndex are the
	 * write and read positions in pending and advance in step.
	 */
	public int queueIndex, nextIndex, sendIndex, spare, sleepMs;
	public boolean running;
	public int clientId;
	public static final byte[] startMarker = EventFactory.toBytes( 1111 );
	public static final byte[] endMarker = EventFactory.toBytes( 3333 );

	public void queueEmptyFrame()
	{
		final Packet p = new Packet();
		pending.put( nextIndex, p );
		nextIndex++;
	}

	/**
	 * Moves all queued video, then all queued audio, into pending in key order, so within one
	 * batch every video packet goes out before any audio packet.
	 */
	public void moveToQueue()
	{
		for( Iterator x = videoData.entrySet().iterator(); x.hasNext(); )
		{
			final Map.Entry entry = ( Map.Entry ) x.next();
			final Integer key = ( Integer ) entry.getKey();
			final Packet p = ( Packet ) entry.getValue();
			pending.put( nextIndex, p );
			nextIndex++;
			videoData.remove( key );
		}
		for( Iterator x = audioData.entrySet().iterator(); x.hasNext(); )
		{
			final Map.Entry entry = ( Map.Entry ) x.next();
			final Integer key = ( Integer ) entry.getKey();
			final Packet p = ( Packet ) entry.getValue();
			pending.put( nextIndex, p );
			nextIndex++;
			audioData.remove( key );
		}
	}
	
	@Override
	public void run()
	{
		while( running )
		{
			try
			{	
				if( pending.size() == 0 )
				{
					// A backlog of more than five video packets is discarded rather than sent
					// late.
					if( videoData.size() > 5 )
					{
						Log.v( "TEST", "videoDatas size:" + videoData.size()  + " audioDatas size:" + audioData.size() );
						videoData.clear();
					}
					moveToQueue();
				}
				if( pending.size() == 0 )
				{
					queueEmptyFrame();
				}
				final Packet p = ( Packet ) pending.get( sendIndex );
				if( p != null )
				{
					output.write( startMarker );
					output.write( p.serialize() );
					output.write( endMarker );
					output.flush();
					pending.remove( sendIndex );
					sendIndex++;
					// Pauses only when the queue is nearly drained, so a backlog is flushed
					// without delay; sleepMs is 0 until broadcast sets it.
					if( pending.size() < 2 ) Thread.sleep( sleepMs );
				}
				else
				{
					Thread.sleep( sleepMs );
				}
			}
			catch( final IOException | InterruptedException e )
			{
				Log.v( "TEST", "StreamServer  run e:" + e );
				e.printStackTrace();
				// Once running is false, the next broadcast call removes this server from
				// StreamManager's map.
				running = false;
			}
		}
		try
		{
			if( input != null ) input.close();
			if( socket != null ) socket.close();
		}
		catch( final IOException e )
		{
			e.printStackTrace();
		}
	}
}

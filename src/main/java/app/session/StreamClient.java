/*
 * Connects to port 9922 on host and keeps receiving framed media packets, sorting them into
 * videoData and audioData for other code to consume. A two-state loop drives it: state 0 connects
 * or reconnects, state 1 reads one frame per pass, and any read failure falls back to state 0. The
 * handler gets message 2 after each successful connect and message 1 after each lost connection.
 * host, handler, videoData and audioData must be set before run starts.
 */
package app.session;

import android.os.Handler;
import android.util.Log;

import app.media.Packet;
import app.media.Sample;
import app.util.EventFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentSkipListMap;

public final class StreamClient implements Runnable
{
	public String host;
	public Handler handler;
	public boolean paused;
	public volatile boolean running = false;
	public final byte[] header = new byte[4];
	public ConcurrentSkipListMap videoData;
	public ConcurrentSkipListMap audioData;
	public int state;
	
	/**
	 * Blocks until four bytes arrive and throws EOFException if the stream ends first, so callers
	 * never get a partial int.
	 */
	public int readInt( BufferedInputStream in ) throws IOException
	{
		int i2 = 0;
		int u;
		while( i2 < 4 )
		{
			u = in.read( header, i2, 4 - i2 );
			if( u == -1 ) throw new EOFException();
			i2 += u;
		}
		return EventFactory.toInt( 0, header );
	}

	@Override
	public void run()
	{
		Socket socket = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		state = 0;
		while( running == true )
		{
			if( state == 0 )
			{
				try
				{
					// A socket left over from a failed attempt or a lost connection is closed
					// before a new one is made.
					if( socket != null ) socket.close();
					socket = new Socket();
					socket.bind( null );
					socket.setTcpNoDelay( true );
					// With a two-second read timeout, a silent server raises
					// SocketTimeoutException in state 1, which triggers a reconnect.
					socket.setSoTimeout( 2000 );
					socket.connect( new InetSocketAddress( host, 9922 ), 2000 );
					out = new BufferedOutputStream( socket.getOutputStream() );
					in = new BufferedInputStream( socket.getInputStream() );
					handler.sendEmptyMessage( 2 );
					state = 1;
				}
				catch( final IOException e )
				{
					Log.v( "TEST", "StreamClient LOAD e:" + e );
					try
					{
						// Waits 100 ms before the next attempt so an unreachable server is not
						// retried in a tight loop.
						Thread.sleep( 100 );
					}
					catch( final InterruptedException e1 )
					{
						e1.printStackTrace();
					}
				}
			}
			else if( state == 1 )
			{
				try
				{
					// The frame layout is 1111, a size int, size bytes of body, then 3333. A wrong
					// marker is only logged, and the next pass reads the following int as a new
					// marker.
					final int marker = readInt( in );
					if( marker == 1111 )
					{
						final int size = readInt( in );
						if( size > 0 )
						{
							final ByteArrayOutputStream collected = new ByteArrayOutputStream( Math.min( size, 8192 ) );
							final byte[] chunk = new byte[ Math.min( size, 8192 ) ];
							int len = 0;
							while( len < size )
							{
								final int u = in.read( chunk, 0, Math.min( chunk.length, size - len ) );
								if( u == -1 )
								{
									Log.v( "TEST", "StreamClient readSize==-1 len:" + len + " size:" + size );
									// An early end of stream leaves the body short, but the next
									// readInt then throws EOFException, so the frame is not used
									// and the client reconnects.
									break;
								}
								collected.write( chunk, 0, u );
								len = len + u;
							}
							final byte[] data = collected.toByteArray();
							final int end = readInt( in );
							if( end == 3333 )
							{
								final Packet packet = new Packet();
								packet.deserialize( data );
								// Video is keyed by packet timestamp and audio by the timestamp of
								// its first sample; a repeated key replaces the earlier packet.
								if( packet.kind == 0 )
								{
									videoData.put( packet.timestamp, packet );
								}
								else if( packet.kind == 1 )
								{
									if( packet.entries.size() > 0 )
									{
										final Sample sample = packet.entries.firstElement();
										audioData.put( sample.timestamp, packet );
									}
								}
							}
							else Log.v( "TEST", "StreamClient end:" + end );
						}
						else Log.v( "TEST", "StreamClient size<0:" + size );
					}
					else Log.v( "TEST", "StreamClient header error:" + marker );
				}
				catch( final IOException e2 )
				{
					Log.v( "TEST", "StreamClient RUN e:" + e2 );
					handler.sendEmptyMessage( 1 );
					state = 0;
				}
			}
		}
		try
		{
			if( out != null ) out.close();
			if( in != null ) in.close();
			if( socket != null ) socket.close();
		}
		catch( final IOException e )
		{
			e.printStackTrace();
		}
	}

}

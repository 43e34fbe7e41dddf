/*
 * Runs a TCP server on port 9923 that accepts one connection at a time, reads a single
 * length-prefixed message from it, and passes the parsed ConnectionMessage to the SocketListener
 * with a server-assigned client id. Clients are identified by remote host address, so every
 * connection from the same host maps to the same ClientEntry and id. start launches the accept
 * loop and a watcher thread that share this object. stop ends the loop and empties the client,
 * pending and session maps.
 */
package app.session;

import android.util.Log;

import app.camera.AudioConfig;
import app.camera.VideoConfig;
import app.io.BinaryBuffer;
import app.util.EventFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListMap;

public final class SocketManager implements Runnable
{
	public ServerSocket serverSocket;
	/**
	 * Scratch buffer for the 4-byte length prefix, overwritten on each readMessage call.
	 */
	public final byte[] header = new byte[4];
	public volatile boolean running;
	/**
	 * Keyed by client id; filled by findClient and emptied by stop.
	 */
	public final ConcurrentSkipListMap clients = new ConcurrentSkipListMap();
	public final ConcurrentSkipListMap pending = new ConcurrentSkipListMap();
	public final ConcurrentSkipListMap sessions = new ConcurrentSkipListMap();
	public SocketListener listener;
	public androidx.lifecycle.DispatchRunnable watcher;
	
	/**
	 * Queues a PacketTask for the message's client id and drops messages for unknown ids. Because
	 * pending is keyed by client id, a second message for the same client replaces a task that has
	 * not yet been taken out.
	 */
	public void dispatch( ConnectionMessage message )
	{
		final int n = message.clientId;
		final ClientEntry clientInfo = ( ClientEntry ) clients.get( n );
		if( clientInfo != null )
		{
			final PacketTask task = new PacketTask( clientInfo, message );
			pending.put( n, task );
		}
	}
	
	/**
	 * Returns the entry whose address matches the socket's remote host. Otherwise it registers a
	 * new entry under the lowest unused id of 2 or above; with ids 2 and 3 taken, a new host gets
	 * 4. Each lookup scans every client.
	 */
	public ClientEntry findClient( Socket acceptSocket )
	{
		final String host = acceptSocket.getInetAddress().getHostAddress();
		for( final Iterator x = clients.values().iterator(); x.hasNext(); )
		{
			final ClientEntry client = ( ClientEntry ) x.next();
			if( client.address.equals( host ) ) return client;
		}
		final ClientEntry client = new ClientEntry();
		client.address = host;
		// first free id, starting at 2
		int i = 2;
		while( i >= 0 ) if( clients.get( i ) == null ) break; else i++;
		client.index = i;
		clients.put( i, client );
		return client;
	}
	
	public ConnectionMessage readMessage( BufferedInputStream in ) throws IOException
	{
		// read packet length first
		int len = -1;
		{
			// If the stream ends before four bytes arrive, len stays -1 and the method returns
			// null.
			int i2 = 0;
			while( i2 < 4 )
			{
				final int u = in.read( header, i2, 4 - i2 );
				if( u == -1 ) break;
				i2 += u;
			}
			if( i2 >= 4 ) len = EventFactory.toInt( 0, header );
		}
		
		if( len > 0 )
		{
			// read message body
			final byte[] buf;
			{
				// Reads at most 8192 bytes at a time, so a large declared length is not allocated
				// before data arrives. A length of 20000 is read as 8192, 8192 and 3616 bytes, or
				// in smaller pieces if the socket delivers less.
				final ByteArrayOutputStream collected = new ByteArrayOutputStream( Math.min( len, 8192 ) );
				final byte[] chunk = new byte[ Math.min( len, 8192 ) ];
				int u = 0;
				int offset = 0;
				boolean error = false;
				while( true )
				{
					if( offset >= len ) break;
					u = in.read( chunk, 0, Math.min( chunk.length, len - offset ) );
					if( u == -1 )
					{
						Log.v( "TEST", "SocketManager readData len:" + offset + " size:" + len );
						error = true;
						break;
					}
					collected.write( chunk, 0, u );
					offset += u;
				}
				// A body cut short by end of stream discards the whole message.
				if( error ) return null;
				buf = collected.toByteArray();
			}
			final ConnectionMessage message = new ConnectionMessage();
			final BinaryBuffer reader = new BinaryBuffer( buf );
			// Body layout is timestamp, client id and type as ints, then fields that depend on the
			// type; for any other type only these three are read.
			message.timestamp = reader.readInt();
			message.clientId = reader.readInt();
			message.type = reader.readInt();
			if( message.type == 1 )
			{
				message.text = reader.readString();
				message.flags = reader.readInt();
			}
			else if( message.type == 2 )
			{
				message.videoConfig = new VideoConfig();
				message.videoConfig.width = reader.readInt();
				message.videoConfig.height = reader.readInt();
				message.videoConfig.frameRate = reader.readInt();
				message.videoConfig.bitRate = reader.readInt();
				message.videoConfig.mimeType = reader.readString();
				message.videoConfig.codecSpecific0 = reader.readBytes();
				message.videoConfig.codecSpecific1 = reader.readBytes();
				message.audioConfig = new AudioConfig();
				// single flag byte read directly from the buffer
				message.audioConfig.enabled = reader.data[ reader.position ] == 1;
				// The flag byte bypasses BinaryBuffer, so the position is advanced by hand. A
				// missing byte throws ArrayIndexOutOfBoundsException, which run catches as an
				// IndexOutOfBoundsException.
				reader.position++;
				message.audioConfig.sampleRate = reader.readInt();
				message.audioConfig.bitRate = reader.readInt();
				message.audioConfig.channelCount = reader.readInt();
				message.audioConfig.bufferSize = reader.readInt();
				message.audioConfig.codecSpecificData = reader.readBytes();
			}
			return message;
		}
		return null;
	}
	
	public void stop()
	{
		// Closing the server socket makes a blocked accept in run throw, so the loop wakes, sees
		// running false and exits. The watcher stop and the map clearing happen even when the
		// server was not running.
		if( running )
		{
			running = false;
			try
			{
				if( serverSocket != null ) serverSocket.close();
			}
			catch( final IOException e )
			{
				e.printStackTrace();
				Log.v( "TEST", "SocketManager stop e:" + e );
			}
		}
		if( watcher != null ) watcher.running = false;
		sessions.clear();
		clients.clear();
		pending.clear();
	}
	
	// accepts connections and reads one message from each
	@Override
	public void run()
	{
		serverSocket = null;
		try
		{
			// If binding fails the listener is told once, and the loop below never runs because
			// serverSocket stays null.
			serverSocket = new ServerSocket( 9923 );
		}
		catch( final IOException e )
		{
			Log.v( "TEST", "SocketManager Server e:" + e.toString() );
			listener.onServerError();
		}
		while( running == true && serverSocket != null )
		{
			Socket c = null;
			BufferedInputStream in = null;
			DataOutputStream out = null;
			try
			{
				c = serverSocket.accept();
				// A read that stalls for two seconds throws SocketTimeoutException, an
				// IOException, so one silent client cannot hold the single accept thread
				// indefinitely.
				c.setSoTimeout( 2000 );
				in = new BufferedInputStream( c.getInputStream() );
				out = new DataOutputStream( c.getOutputStream() );
				// The listener receives the id derived from the remote address, not the clientId
				// field inside the message.
				final ClientEntry i = findClient( c );
				final ConnectionMessage p = readMessage( in );
				if( p != null ) listener.onPacket( p, i.index );
			}
			catch( final IOException | IndexOutOfBoundsException | NegativeArraySizeException e )
			{
				// A failure drops only this connection; the loop keeps accepting.
				e.printStackTrace();
				Log.v( "TEST", "SocketManager run e:" + e.toString() );
			}
			finally
			{
				try
				{
					if( in != null ) in.close();
					if( out != null ) out.close();
					if( c != null ) c.close();
				}
				catch( final IOException f )
				{
					f.printStackTrace();
				}
			}
		}
	}
	public void start()
	{
		// running is set before the thread starts, so the accept loop's first check sees true.
		running = true;
		new Thread( this ).start();
		watcher = new androidx.lifecycle.DispatchRunnable( this );
		new Thread( watcher ).start();
	}

}

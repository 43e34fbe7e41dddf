/*
 * Accepts stream connections on port 9922 and starts one StreamServer thread per admitted client;
 * broadcast fans outgoing packets out to all of them. A connection is admitted only when
 * game.socketManager already has a session for the id mapped from its host; otherwise it is closed
 * at once. clients and game must be set before run starts.
 */
package app.session;

import android.util.Log;

import app.media.Packet;
import com.game.core.GameBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListMap;

public final class StreamManager implements Runnable
{
	public volatile boolean running;
	public ConcurrentSkipListMap clients;
	public GameBean game;
	public ServerSocket serverSocket;
	
	/**
	 * Adds p to each live server's videoData under that server's own queueIndex and sets its
	 * pacing delay. Stopped servers are removed during the loop, which the map's weakly consistent
	 * iterator allows.
	 */
	public void broadcast( Packet p, int sleep )
	{
		for( Iterator x = clients.values().iterator(); x.hasNext(); )
		{
			final StreamServer i = ( StreamServer ) x.next();
			if( i.running )
			{
				i.sleepMs = sleep;
				i.videoData.put( i.queueIndex, p );
				i.queueIndex++;
			}
			else
			{
				clients.remove( i.clientId );
			}
		}
	}
	
	@Override
	public void run()
	{
		serverSocket = null;
		try
		{
			serverSocket = new ServerSocket( 9922 );
		}
		catch( IOException e )
		{	
			Log.v( "TEST", "StreamManager serverSocket e:" + e );
			e.printStackTrace();
		}
		while( running == true && serverSocket != null )
		{
			try
			{
				final Socket c = serverSocket.accept();
				// Reuses the id the control server assigned to this host, so both ports agree on
				// which client is which.
				int clientId = game.socketManager.findClient( c ).index;
				boolean b = game.socketManager.sessions.get( clientId ) == null ? false : true;
				if( b )
				{
					final BufferedInputStream in = new BufferedInputStream( c.getInputStream() );
					final BufferedOutputStream out = new BufferedOutputStream( c.getOutputStream() );
					final StreamServer i = new StreamServer();
					i.pending = new ConcurrentSkipListMap();
					i.videoData = new ConcurrentSkipListMap();
					i.audioData = new ConcurrentSkipListMap();
					i.clientId = clientId;
					i.output = out;
					i.input = in;
					i.socket = c;
					// A new connection for an existing id replaces that id's map entry.
					clients.put( clientId, i );
					i.running = true;
					new Thread( i ).start();
				}
				else c.close();
			}
			catch( final IOException e )
			{
				e.printStackTrace();
				Log.v( "TEST", "StreamManager run e:" + e );
			}
		}
	}

}

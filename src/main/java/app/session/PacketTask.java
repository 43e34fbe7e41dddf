/*
 * serialize builds the message with BinaryBuffer: timestamp, client id and type, then a body
 * chosen by type, all behind BinaryBuffer's length prefix. run opens a new socket for each
 * message, writes the bytes once and always closes the socket. A failed connect or write is only
 * logged, so the message is not retried.
 */
package app.session;

import android.util.Log;

import app.io.BinaryBuffer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

// Sends one control message to the client's address on port 9923, in the form SocketManager.readMessage reads.
public final class PacketTask implements Runnable
{
	public final ClientEntry client;
	public final ConnectionMessage message;
	
	public PacketTask( ClientEntry client, ConnectionMessage message )
	{
		this.client = client;
		this.message = message;
	}
	
	private byte[] serialize()
	{
		final BinaryBuffer buffer = new BinaryBuffer( 0, 0 );
		buffer.writeInt( message.timestamp );
		buffer.writeInt( message.clientId );
		buffer.writeInt( message.type );
		// Example: type 1 with text "hi" gives a body of 12 + 4 + 2 + 4 = 22 bytes, sent as 26
		// bytes with the prefix.
		if( message.type == 1 )
		{
			buffer.writeString( message.text );
			buffer.writeInt( message.flags );
		}
		else if( message.type == 2 )
		{
			// Type 2 reads both videoConfig and audioConfig, so both must be set.
			buffer.writeInt( message.videoConfig.width );
			buffer.writeInt( message.videoConfig.height );
			buffer.writeInt( message.videoConfig.frameRate );
			buffer.writeInt( message.videoConfig.bitRate );
			buffer.writeString( message.videoConfig.mimeType );
			buffer.writeBytes( message.videoConfig.codecSpecific0 );
			buffer.writeBytes( message.videoConfig.codecSpecific1 );
			// single flag byte
			buffer.chunks.add( new byte[] { ( byte ) ( message.audioConfig.enabled ? 1 : 0 ) } );
			// The raw chunk bypasses writeInt, so length is raised by hand. Without this,
			// toByteArray's array would be one byte short for the chunks it copies.
			buffer.length++;
			buffer.writeInt( message.audioConfig.sampleRate );
			buffer.writeInt( message.audioConfig.bitRate );
			buffer.writeInt( message.audioConfig.channelCount );
			buffer.writeInt( message.audioConfig.bufferSize );
			buffer.writeBytes( message.audioConfig.codecSpecificData );
		}
		return buffer.toByteArray();
	}
	
	@Override
	public void run()
	{
		Socket socket = null;
		try
		{
			socket = new Socket( client.address, 9923 );
			final OutputStream out = socket.getOutputStream();
			out.write( serialize() );
			out.flush();
		}
		catch( final IOException e )
		{
			Log.v( "TEST", "PacketTask run e:" + e );
		}
		finally
		{
			try
			{
				if( socket != null ) socket.close();
			}
			catch( final IOException e )
			{
				e.printStackTrace();
			}
		}
	}
}

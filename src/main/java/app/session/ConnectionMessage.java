/*
 * Plain holder. PacketTask writes timestamp, clientId and type, then only the fields that type
 * uses, so type 3 carries nothing more.
 */
package app.session;

import app.camera.AudioConfig;
import app.camera.VideoConfig;

// One control message on port 9923: type 1 hello (text, flags), 2 stream parameters, 3 bye.
public final class ConnectionMessage
{
	public int timestamp;
	public int clientId;
	public int type;
	public String text;
	public int flags;
	public VideoConfig videoConfig;
	public AudioConfig audioConfig;
}

/*
 * Callbacks for parsed control messages and for server start failure.
 */
package app.session;

public interface SocketListener
{
	void onPacket( ConnectionMessage packet, int clientId );
	
	void onServerError();
}

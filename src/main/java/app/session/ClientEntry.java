/*
 * Plain holder. PacketTask connects to address on port 9923.
 */
package app.session;

// One known peer: its index (client id), port, name and address.
public final class ClientEntry
{
	public int index;
	public int port;
	public String name;
	public String address;
}

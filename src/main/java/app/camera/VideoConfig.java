/*
 * Plain holder. VideoEncoder fills the codec-specific arrays, and PacketTask serializes every
 * field in a type 2 message.
 */
package app.camera;

// Video stream parameters: size, frame rate, bit rate, codec type and codec-specific data (csd-0, csd-1).
public final class VideoConfig
{
	public int width;
	public int height;
	public int frameRate;
	public int bitRate;
	public String mimeType;
	public byte[] codecSpecific0;
	public byte[] codecSpecific1;
}

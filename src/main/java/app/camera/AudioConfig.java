/*
 * Plain holder. AudioEncoder clears enabled on failure and stores csd-0 in codecSpecificData.
 */
package app.camera;

// Audio stream parameters: on/off, sample rate, bit rate, channels, buffer size and codec-specific data.
public final class AudioConfig
{
	public boolean enabled;
	public int sampleRate;
	public int bitRate;
	public int channelCount;
	public int bufferSize;
	public byte[] codecSpecificData;
}

/*
 * Plain holder pairing an encoder's video capabilities with a list of colour format codes.
 */
package app.camera;

import android.media.MediaCodecInfo;

import java.util.Vector;

// One video encoder: its capabilities and the colour formats kept for it.
public final class VideoCodecInfo
{
	public MediaCodecInfo.VideoCapabilities videoCapabilities;
	public Vector<Integer> colorFormats;
}

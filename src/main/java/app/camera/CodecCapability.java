/*
 * Plain holder for one camera. HandlerHolder opens cameraId and applies one of fpsRanges to its
 * capture request.
 */
package app.camera;

import android.util.Range;
import android.util.Size;

// One camera: its id, the label of its lens facing, its output sizes and its target fps ranges.
public final class CodecCapability
{
	public String cameraId;
	public String lensFacingLabel;
	public Size[] sizes;
	public Range<Integer>[] fpsRanges;
}

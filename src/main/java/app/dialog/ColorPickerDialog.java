/*
 * Dialog whose whole content is a ColorWheelView seeded with the initial color, with picks
 * reported through a ColorPickedHandler built around this dialog. It also owns the hue stop table
 * that the wheel's sweep shader and hueToColor share, so the drawn ring and the computed color
 * agree at every angle.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

public final class ColorPickerDialog extends Dialog {

  public final ColorListener listener;
  public final int initialColor;
  /**
   * Seven stops whose first and last are equal, so the hue range closes into a loop split into six
   * equal segments of 1/6 each.
   */
  public static final int[] HUE_COLORS = new int[]
            {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

  @Override
  public final void onCreate(Bundle sdBundle) {
    super.onCreate(sdBundle);

    ColorPickedHandler listener = new ColorPickedHandler(this);
    ColorWheelView wheel = new ColorWheelView(getContext(), listener, initialColor);
    setContentView(wheel);

    setTitle("Pick a Color");
  }

  /**
   * Maps a 0..1 fraction to a color by linear per-channel interpolation between the two
   * neighbouring stops; for example, hue 0.25 gives index 1.5, so i=1 and f3=0.5, and red goes
   * from 255 to 255+round(-127.5)=128, giving 0xFF8000FF.
   */
  public static int hueToColor(float hue)
  {
    int[] hueColors = HUE_COLORS;

    if (hue <= 0.0F)
      return hueColors[0];

    // Besides clamping, this keeps i+1 within the table, since below 1.0 the index stays under 6
    // and i is at most 5.
    if (hue >= 1.0F)
      return hueColors[6];

    // interpolate between the two neighbouring hue colors
    float index = hue * 6;

    int i = (int)index;
    float f3 = index - i;
    int c0 = hueColors[i];
    int i0 = i + 1;
    int c1 = hueColors[i0];

    int a = Color.alpha(c0);
    int alpha = a + Math.round((Color.alpha(c1) - a) * f3);
    int r = Color.red(c0);
    int red = r + Math.round((Color.red(c1) - r) * f3);
    int g = Color.green(c0);
    int green = g + Math.round((Color.green(c1) - g) * f3);
    int b = Color.blue(c0);

    int blue = b + Math.round(f3 * (Color.blue(c1) - b));
    return Color.argb(alpha, red, green, blue);
  }

  public ColorPickerDialog(Context context, ColorListener listener, int initialColor) {
    super(context);
    this.listener = listener;
    this.initialColor = initialColor;
  }
}

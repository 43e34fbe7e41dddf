/*
 * Single-method callback that ColorWheelView calls with the center circle's color when a pick is
 * confirmed.
 */
package app.dialog;

public interface ColorListener {
  void onColorPicked(int color);
}

package app.dialog;

/**
 * Receives the ARGB colour chosen on the wheel.
 */
public abstract interface ColorListener {
  public abstract void onColorPicked(int color);
}

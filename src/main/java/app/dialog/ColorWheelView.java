/*
 * Custom view that draws a hue ring with a filled center circle showing the current pick color. A
 * touch outside the circle sets the circle's color from the touch angle. A press that starts
 * inside the circle arms a drag, and releasing inside it sends the circle's color to the listener.
 * onMeasure must run before drawing or touching, because it sets the center, radius, stroke widths
 * and ring bounds that onDraw and onTouchEvent read.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

public final class ColorWheelView extends View {

  public final ColorListener listener;
  public final Paint ringPaint;
  public final Paint indicatorPaint;
  /**
   * Radius of the center circle, also used as the hit-test radius for touches.
   */
  public float radius;
  public float centerX;
  public float centerY;
  public RectF bounds;
  public boolean dragging;
  /**
   * Whether the finger is currently over the center circle during a drag; it only affects the
   * outline's opacity.
   */
  public boolean inside;

  @Override
  public final void onDraw(Canvas canvas) {
    // Moves the origin to the view center, which the sweep shader and the bounds rectangle both
    // assume.
    canvas.translate(centerX, centerY);
    canvas.drawOval(bounds, ringPaint);

    float f = radius;
    Paint p = indicatorPaint;
    canvas.drawCircle(0.0F, 0.0F, f, p);

    // While dragging, an outline is drawn just outside the circle: opaque when the finger is
    // inside, half transparent when outside. setAlpha changes the paint color, so the color is
    // saved and restored, and the style goes back to FILL for the next fill.
    if (dragging) {
      int color = p.getColor();
      p.setStyle(Paint.Style.STROKE);
      int alpha = inside ? 255 : 128;
      p.setAlpha(alpha);

      float f2 = radius;
      float f3 = f2 + p.getStrokeWidth();
      canvas.drawCircle(0.0F, 0.0F, f3, p);

      p.setStyle(Paint.Style.FILL);
      p.setColor(color);
    }
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int measuredWidth = getMeasuredWidth();
    int measuredHeight = getMeasuredHeight();
    // Integer division happens before the float conversion, so odd sizes truncate: a width of 301
    // gives a center of 150.
    float cx = measuredWidth / 2;
    centerX = cx;
    float cy = measuredHeight / 2;
    centerY = cy;

    // Uses the smaller side. For a 600x900 view: ring stroke 100, indicator stroke 20, circle
    // radius 100, and ring path radius (600-100)/2=250, so the ring's outer edge reaches 300, the
    // view's half-width.
    int diameter = measuredWidth > measuredHeight ? measuredHeight : measuredWidth;

    ringPaint.setStrokeWidth(diameter / 6);

    indicatorPaint.setStrokeWidth(diameter / 30);

    radius = diameter / 6;

    // This local shadows the radius field; the path sits half a stroke inside the edge so the
    // stroked ring fits the view.
    float radius = (diameter - ringPaint.getStrokeWidth()) * 0.5F;
    bounds = new RectF(-radius, -radius, radius, radius);

    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {

    float x = event.getX() - centerX;
    float y = event.getY() - centerY;
    float distSquared = y * y + x * x;
    // Hit test against the center circle, in coordinates relative to the view center.
    boolean withinRadius = Math.sqrt(distSquared) <= radius;
    Paint p = indicatorPaint;

    int action = event.getAction();
    if (action != MotionEvent.ACTION_DOWN) {
      if (action == MotionEvent.ACTION_UP) {
        // Release only reports a color when a drag was armed and the finger ends inside the
        // circle; either way the drag ends.
        if (dragging) {
          if (withinRadius) {
            int selectedColor = p.getColor();

            ColorListener listener = this.listener;
            listener.onColorPicked(selectedColor);
          }
          dragging = false;
          invalidate();
          return true;
        }
        return true;
      }
      // Any action other than down, up or move is consumed without effect.
      if (action != MotionEvent.ACTION_MOVE)
        return true;
    }
    else {
      // A press inside arms a drag and keeps the color; a press outside falls through to pick a
      // color from its angle.
      dragging = withinRadius;
      if (withinRadius) {
        inside = true;
        invalidate();
        return true;
      }
    }

    if (dragging) {
      // During a drag, redraw only when the finger crosses the circle's edge.
      if (inside == withinRadius)
        return true;
      inside = withinRadius;
    }
    else {
      // map the touch angle to a hue on the wheel
      float angrad = (float)Math.atan2(y, x);
      // atan2 gives -π..π; dividing by 2π and adding 1 to negatives maps it to 0..1. For example,
      // x=y=-1 gives -0.375, which becomes 0.625.
      float anggrad = angrad / 6.283185F;
      if (anggrad < 0.0F)
        anggrad++;

      p.setColor(ColorPickerDialog.hueToColor(anggrad));
    }
    invalidate();
    return true;
  }

  public ColorWheelView(Context context, ColorPickedHandler listener, int initialColor) {
    super(context);
    this.listener = listener;
    // Null positions spread the stops evenly, matching hueToColor's 1/6 segments; the shader is
    // centered at 0,0 and relies on the translate in onDraw.
    SweepGradient sweepShader = new SweepGradient(0.0F, 0.0F, ColorPickerDialog.HUE_COLORS, null);
    Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.ringPaint = ringPaint;
    ringPaint.setShader(sweepShader);
    ringPaint.setStyle(Paint.Style.STROKE);
    Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.indicatorPaint = indicatorPaint;
    indicatorPaint.setColor(initialColor);
  }
}

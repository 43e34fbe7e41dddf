/*
 * Draws eight circles circling a centre, plus panels and texts that depend on the inherited state.
 * updateOrbit advances phase by 0.04 radians per call and recomputes orbitPoints from
 * ORBIT_RADII_A in state 1, or from ORBIT_RADII_B in states 2 and 5. drawOrbit adds the position
 * to each point and scales by scaleConfig. Points move only in those states, and until updateOrbit
 * has run in one of them every point stays at offset 0,0. States 3, 4 and 6 draw panels and text
 * without the circles.
 */
package app.effects;

import android.graphics.Canvas;

import com.game.core.GameBean;

import assets.AssetConstants;
import app.widget.Brush;
import app.widget.FloatingBall;

public final class OrbitEffect extends FloatingBall {
    /**
     * One eighth of a full turn spaces the eight points evenly: 8 × 45° = 360°.
     */
    public final float angleStep;
    /**
     * Each point is an x,y offset from positionX/positionY in unscaled coordinates, rewritten in
     * place by updateOrbit.
     */
    public final int[][] orbitPoints = new int[8][2];
    public float phase;

    public OrbitEffect(GameBean bean) {
        super(bean);
        this.angleStep = (float) (Math.PI / 4);
    }

    public final void drawOrbit(Canvas canvas) {
        if(this.state == 1) {
            for(int i = 0; i < this.orbitPoints.length; i++) {
                float x = this.positionX + this.orbitPoints[i][0];
                float y = this.positionY + this.orbitPoints[i][1];
                Brush brush = brush(AssetConstants.ORBIT_ICON_IDS[i]);
                // x is scaled by scaleX and y by scaleY, but the radius uses scaleX alone, so
                // circles stay round when the two factors differ.
                float scaledX = this.scaleConfig.scaleX * x;
                float scaledY = this.scaleConfig.scaleY * y;
                canvas.save();
                // In state 1 the radius is 20 units; in states 2 and 5 it is 10.
                canvas.drawCircle(scaledX, scaledY, 20.0f * this.scaleConfig.scaleX, brush);
                canvas.restore();
            }
        } else if((this.state == 5) || (this.state == 2)) {
            // The rectangle from the origin to 1280 by 752 is filled first, so the panel, text and
            // circles that follow are painted over it.
            fillRect(canvas, 0.0f, 0.0f, 1280.0f, 752.0f, brush(6));
            drawPanel(canvas, this.positionX, this.positionY, 300, 200, brush(2));
            if(this.state == 2) {
                drawText(canvas, AssetConstants.PRIMARY_TEXT, this.positionX + AssetConstants.BADGE_OFFSET[0], this.positionY + AssetConstants.BADGE_OFFSET[1], brush(3));
            } else if(this.state == 5) {
                drawText(canvas, AssetConstants.SECONDARY_TEXT, this.positionX + AssetConstants.BADGE_OFFSET[0], this.positionY + AssetConstants.BADGE_OFFSET[1], brush(3));
            }
            // The circles are drawn last so they sit above the panel and the badge text.
            for(int i = 0; i < this.orbitPoints.length; i++) {
                float x = this.positionX + this.orbitPoints[i][0];
                float y = this.positionY + this.orbitPoints[i][1];
                Brush brush = brush(AssetConstants.ORBIT_ICON_IDS[i]);
                float scaledX = this.scaleConfig.scaleX * x;
                float scaledY = this.scaleConfig.scaleY * y;
                canvas.save();
                canvas.drawCircle(scaledX, scaledY, 10.0f * this.scaleConfig.scaleX, brush);
                canvas.restore();
            }
        } else if(this.state == 3) {
            drawPanel(canvas, this.positionX, this.positionY, 300, 200, brush(4));
            drawText(canvas, AssetConstants.PRIMARY_TEXT, this.positionX, this.positionY, brush(5));
        } else if(this.state == 4) {
            drawPanel(canvas, this.positionX, this.positionY, 300, 200, brush(4));
            // Entry texts use absolute positions from ENTRY_POSITIONS, not offsets from
            // positionX/positionY like the badge text. ENTRY_POSITIONS must be at least as long as
            // ENTRY_TEXTS.
            for(int i = 0; i < AssetConstants.ENTRY_TEXTS.length; i++) {
                drawText(canvas, AssetConstants.ENTRY_TEXTS[i], AssetConstants.ENTRY_POSITIONS[i][0], AssetConstants.ENTRY_POSITIONS[i][1], brush(5));
            }
        } else if(this.state == 6) {
            drawPanel(canvas, this.positionX, this.positionY, 600, 200, brush(2));
            drawText(canvas, AssetConstants.LIST_TEXT, AssetConstants.LIST_POSITION[0], AssetConstants.LIST_POSITION[1], brush(3));
        }
    }

    // Moves the eight points around a circle given as {centerX, centerY, radius}.
    public final void updateOrbit() {
        if(this.state == 1) {
            this.phase = this.phase + 0.04f;
            for(int i = 0; i < this.orbitPoints.length; i++) {
                // Casting to int truncates toward zero. For i = 2, phase 0.04 and radius 100, the
                // angle is about 1.6108. cos × 100 is about −3.999, giving −3, and sin × 100 is
                // about 99.92, giving 99. The point is therefore centre + (−3, 99).
                this.orbitPoints[i][0] = AssetConstants.ORBIT_RADII_A[0] + (int) (AssetConstants.ORBIT_RADII_A[2] * Math.cos(this.angleStep * i + this.phase));
                this.orbitPoints[i][1] = AssetConstants.ORBIT_RADII_A[1] + (int) (AssetConstants.ORBIT_RADII_A[2] * Math.sin(this.angleStep * i + this.phase));
            }
        } else if((this.state == 5) || (this.state == 2)) {
            this.phase = this.phase + 0.04f;
            for(int i = 0; i < this.orbitPoints.length; i++) {
                this.orbitPoints[i][0] = AssetConstants.ORBIT_RADII_B[0] + (int) (AssetConstants.ORBIT_RADII_B[2] * Math.cos(this.angleStep * i + this.phase));
                this.orbitPoints[i][1] = AssetConstants.ORBIT_RADII_B[1] + (int) (AssetConstants.ORBIT_RADII_B[2] * Math.sin(this.angleStep * i + this.phase));
            }
        }
    }
}

package com.nordelor.keyboard.ui.effect;

import android.graphics.Point;

/**
 * Angles of the round flick plate. Angles are in degrees, 0 straight up and growing
 * counter-clockwise on screen (a point at angle a sits at (-sin a, -cos a) from the centre), in
 * [0, 360). Sector i spans [angles[i], angles[i + 1]), the last one wrapping round to angles[0].
 */
public class CircleGeometry {

    /**
     * The first boundary of each of {@code count} equal sectors spread over {@code sweep} degrees
     * from {@code start}: (4, 360, 360, false) gives {0, 90, 180, 270}. {@code reversed} lists them
     * from the last one.
     */
    public static double[] computeSectorAngles(int count, double sweep, double start, boolean reversed) {
        double[] angles = new double[count];
        for (int i = 0; i < count; i++) {
            double angle = (start + i * sweep / count) % 360.;
            angles[reversed ? count - 1 - i : i] = angle < 0 ? angle + 360. : angle;
        }
        return angles;
    }

    /** The angle of {@code point} seen from {@code origin}. */
    public static double angleBetween(Point origin, Point point) {
        double dx = point.x - origin.x;
        double dy = point.y - origin.y;
        double angle = Math.toDegrees(Math.atan2(-dx, -dy));
        return angle < 0 ? angle + 360. : angle;
    }

    /** The sector that holds {@code angle}. */
    public static int findSector(double angle, double[] angles) {
        int n = angles.length;
        for (int i = 0; i < n - 1; i++) {
            if (angles[i] <= angles[i + 1]
                    ? angle >= angles[i] && angle < angles[i + 1]
                    : angle >= angles[i] || angle < angles[i + 1]) {
                return i;
            }
        }
        return n - 1;
    }
}

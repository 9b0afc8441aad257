/*
 * Turns a list of screen points into a smoothed curve and draws it as a stroked line with the area
 * under it filled. setPoints stores the points and the allowed vertical range, then rebuilds the
 * smooth path and loads it into the PathMeasure. draw copies the whole measured path into
 * linePath, strokes it, and then closes it down to the bottom of the area to fill it. draw does
 * nothing until setPoints has supplied a list.
 */
package com.caldazo.walkr.math;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;

import java.util.List;

class CurveDrawer {

    /**
     * Screen-space bottom bound for control points; it is larger than minY because y grows
     * downward.
     */
    private int maxY;
    private int minY;
    /**
     * Holds the path built by setPoints so that draw can read its length and copy it out.
     */
    private PathMeasure pathMeasure;
    private Path linePath;
    private Path smoothPath;
    private List<Point> points;

    CurveDrawer() {
        minY = 0;
        maxY = 0;
        pathMeasure = new PathMeasure();
        linePath = new Path();
        smoothPath = new Path();
    }

    /**
     * Extends the stroked path straight down from the last point to the area's bottom edge, across
     * to below the first point, and closes it. This changes linePath, so it runs only after the
     * stroke has been drawn.
     */
    private void fillArea(Canvas canvas, Path line, Paint paint, RectF area) {
        line.lineTo(points.get(points.size() - 1).x, area.top + area.height());
        line.lineTo(points.get(0).x, area.top + area.height());
        line.close();
        canvas.drawPath(line, paint);
    }

    /**
     * Each segment ends at the current point and uses two control points: the previous point plus
     * 0.2 of the step from the point before it to the current point, and the current point minus
     * 0.2 of the step from the previous point to the next one. For (0,0),(10,10),(20,0) at index 1
     * this gives (2,2) and (10-4,10-0) = (6,10).
     */
    private void buildSmoothPath() {
        smoothPath.reset();
        final float k = 0.2f;
        float curX = Float.NaN;
        float curY = Float.NaN;
        float refX = Float.NaN;
        float refY = Float.NaN;
        float nextX = Float.NaN;
        float nextY = Float.NaN;
        float tempX = Float.NaN;
        float tempY = Float.NaN;
        float x1;
        float y1;
        float x2;
        float y2;
        int totalCounts = points.size();
        for (int index = 0; index < totalCounts; index++) {
            // These NaN checks only fire on the first pass; later passes use the values shifted
            // forward at the bottom of the loop.
            if (Float.isNaN(curX)) {
                Point point = points.get(index);
                curX = point.x;
                curY = point.y;
            }
            if (Float.isNaN(refX)) {
                if (index > 0) {
                    Point prev = points.get(index - 1);
                    refX = prev.x;
                    refY = prev.y;
                } else {
                    refX = curX;
                    refY = curY;
                }
            }
            if (Float.isNaN(tempX)) {
                if (index > 1) {
                    Point p = points.get(index - 2);
                    tempX = p.x;
                    tempY = p.y;
                } else {
                    tempX = refX;
                    tempY = refY;
                }
            }
            // The last point stands in as its own next point, so the curve's final segment eases
            // straight into it.
            if (index < totalCounts - 1) {
                Point next = points.get(index + 1);
                nextX = next.x;
                nextY = next.y;
            } else {
                nextX = curX;
                nextY = curY;
            }
            if (index == 0) {
                smoothPath.moveTo(curX, curY);
            } else {
                x1 = refX + (curX - tempX) * k;
                y1 = refY + (curY - tempY) * k;
                x2 = curX - (nextX - refX) * k;
                y2 = curY - (nextY - refY) * k;
                // Fall back to a straight line when a control point leaves the vertical bounds
                if (y1 > maxY || y1 < minY || y2 > maxY || y2 < minY) {
                    smoothPath.lineTo(curX, curY);
                } else {
                    smoothPath.cubicTo(x1, y1, x2, y2, curX, curY);
                }
            }
            // Slides the three-point window forward by one, so each point is read from the list
            // only once.
            tempX = refX;
            tempY = refY;
            refX = curX;
            refY = curY;
            curX = nextX;
            curY = nextY;
        }
        // With an empty list the path is empty and its length is zero, so draw's getSegment finds
        // nothing to copy.
        pathMeasure.setPath(smoothPath, false);
    }

    public void draw(Canvas canvas, Paint curvePaint, Paint fillPaint, RectF area) {
        if (points == null) {
            return;
        }
        linePath.reset();
        // On KitKat and older, a segment copied into an empty path may not show on a
        // hardware-accelerated canvas; one no-op operation avoids this.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            linePath.rLineTo(0, 0);
        }
        float length = pathMeasure.getLength();
        // Passing true starts the copy with a moveTo, so the curve does not join to the dummy
        // point added above.
        if (pathMeasure.getSegment(0, length, linePath, true)) {
            canvas.drawPath(linePath, curvePaint);
            fillArea(canvas, linePath, fillPaint, area);
        }
    }

    public void setPoints(List<Point> points, int minY, int maxY) {
        this.points = points;
        this.minY = minY;
        this.maxY = maxY;
        buildSmoothPath();
    }
}

// Part of the Google Maps stand-in (no class of the real SDK): the plain view SupportMapFragment
// shows. It draws the map's shapes flat on a background (no tiles), lays out the open info window
// over its marker, and turns taps and drags into the map's marker and map events.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

final class MapCanvas extends FrameLayout {
    GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markerRadius;
    private final float touchSlop;
    private Marker infoMarker;
    private View infoView;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private Marker pressed;
    private boolean moved;

    MapCanvas(Context context) {
        super(context);
        setWillNotDraw(false);
        markerRadius = 8 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void refresh() {
        if (infoMarker != null && !infoMarker.isInfoWindowShown()) {
            if (infoView != null) {
                removeView(infoView);
            }
            infoMarker = null;
            infoView = null;
        }
        requestLayout();
        invalidate();
    }

    void showInfoWindow(Marker marker, View window) {
        if (infoView != null) {
            removeView(infoView);
        }
        infoMarker = marker;
        infoView = window;
        if (window != null) {
            if (window.getParent() instanceof ViewGroup) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    void hideInfoWindow() {
        if (infoMarker != null) {
            infoMarker.hideInfoWindow();
        }
    }

    /** The topmost visible marker drawn under the point, or null. */
    Marker markerAt(float x, float y) {
        List<Object> shapes = map.shapes();
        for (int i = shapes.size() - 1; i >= 0; i--) {
            if (shapes.get(i) instanceof Marker) {
                Marker marker = (Marker) shapes.get(i);
                if (marker.isVisible() && marker.getPosition() != null) {
                    PointF p = map.toScreen(marker.getPosition());
                    if (Math.hypot(p.x - x, p.y - y) <= 3 * markerRadius) {
                        return marker;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoView != null && infoMarker.getPosition() != null) {
            PointF p = map.toScreen(infoMarker.getPosition());
            int x = (int) p.x - infoView.getMeasuredWidth() / 2;
            int y = (int) (p.y - 2 * markerRadius) - infoView.getMeasuredHeight();
            infoView.layout(x, y, x + infoView.getMeasuredWidth(), y + infoView.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(map.isSatellite() ? 0xff4a5d3a : 0xffe8e4d8);
        for (Object shape : map.shapes()) {
            if (shape instanceof Polygon && ((Polygon) shape).isVisible()) {
                Polygon polygon = (Polygon) shape;
                Path path = path(polygon.getPoints());
                path.close();
                fill(canvas, path, polygon.getFillColor(), polygon.getStrokeColor());
            } else if (shape instanceof Circle && ((Circle) shape).isVisible()) {
                Circle circle = (Circle) shape;
                PointF c = map.toScreen(circle.getCenter());
                Path path = new Path();
                path.addCircle(c.x, c.y, (float) (circle.getRadius() * map.pixelsPerMetre(circle.getCenter().latitude)), Path.Direction.CW);
                fill(canvas, path, circle.getFillColor(), circle.getStrokeColor());
            } else if (shape instanceof Polyline) {
                Polyline line = (Polyline) shape;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.getWidth());
                paint.setColor(line.getColor());
                canvas.drawPath(path(line.getPoints()), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Object shape : map.shapes()) {
            if (shape instanceof Marker && ((Marker) shape).isVisible() && ((Marker) shape).getPosition() != null) {
                PointF p = map.toScreen(((Marker) shape).getPosition());
                paint.setColor(0xffffffff);
                canvas.drawCircle(p.x, p.y, markerRadius + 2, paint);
                paint.setColor(0xffc62828);
                canvas.drawCircle(p.x, p.y, markerRadius, paint);
            }
        }
    }

    private Path path(List<LatLng> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = map.toScreen(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        return path;
    }

    private void fill(Canvas canvas, Path path, int fillColor, int strokeColor) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Polygon and circle outlines are always 3 px wide in this stub, because the strokeWidth
        // set on their options is never copied into Circle or Polygon; the Maps SDK draws the
        // outline at that width.
        paint.setStrokeWidth(3);
        paint.setColor(strokeColor);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                moved = false;
                pressed = markerAt(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                    return true;
                }
                boolean first = !moved;
                moved = true;
                // A marker drag starts as soon as the finger moves past the touch slop from a
                // draggable marker, whereas the Maps SDK starts a marker drag only after a long
                // press on it.
                if (pressed != null && pressed.isDraggable()) {
                    map.drag(pressed, x, y, first, false);
                } else {
                    map.panBy(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    map.tap(x, y);
                } else if (pressed != null && pressed.isDraggable()) {
                    map.drag(pressed, x, y, false, true);
                }
                pressed = null;
                return true;
            default:
                return true;
        }
    }

    /** A click without a position (accessibility, tests) taps the middle of the map. */
    @Override
    public boolean performClick() {
        super.performClick();
        map.tap(getWidth() / 2f, getHeight() / 2f);
        return true;
    }
}

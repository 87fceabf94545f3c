/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which no registry here serves: a plain
 * map without tiles. It keeps what the code sets and runs what the code registers.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Draws a plain background and its overlays, placed by a flat projection of the centre and zoom. */
public class MapView extends FrameLayout {
	static final int MAX_ZOOM = 21;

	public enum ReticleDrawMode { DRAW_RETICLE_OVER, DRAW_RETICLE_UNDER, DRAW_RETICLE_NEVER }

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	/**
	 * The API key is ignored here; the library needs it to load map tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	/** The span in microdegrees that 256 pixels cover at a zoom level. */
	static int spanE6AtZoom(int zoom) {
		return (int) (360000000L >> zoom);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** This plain map draws no reticle. */
	public void setReticleDrawMode(ReticleDrawMode mode) {
	}

	/** This plain map draws no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** Screen position of a point. */
	Point toPixels(GeoPoint p) {
		double pixelsPerE6 = 256.0 / spanE6AtZoom(zoom);
		return new Point(
				(int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerE6),
				(int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerE6));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(222, 232, 214));
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) overlay.draw(canvas, this, false);
	}
}

/*
 * Stand-in for the Google Maps add-on API (com.google.android.maps): turns points into screen
 * pixels and back, on a plain equirectangular map of 256 * 2^zoom pixels around the world.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	private double pixelsPerMicroDegree() {
		return 256.0 * (1 << mMapView.mZoom) / 360000000.0;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double scale = pixelsPerMicroDegree();
		out.x = (int) Math.round(mMapView.getWidth() / 2.0
				+ (in.getLongitudeE6() - mMapView.mCenter.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mMapView.getHeight() / 2.0
				- (in.getLatitudeE6() - mMapView.mCenter.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = pixelsPerMicroDegree();
		// The add-on is Mercator; here latitude is linear, so pixels off the equator differ.
		int lat = (int) Math.round(mMapView.mCenter.getLatitudeE6() - (y - mMapView.getHeight() / 2.0) / scale);
		int lon = (int) Math.round(mMapView.mCenter.getLongitudeE6() + (x - mMapView.getWidth() / 2.0) / scale);
		return new GeoPoint(lat, lon);
	}
}

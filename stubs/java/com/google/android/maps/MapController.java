/*
 * Stand-in for the Google Maps add-on API (com.google.android.maps): moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	/**
	 * Jumps at once, where the add-on animates the pan.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(1, Math.min(21, zoomLevel));
		mMapView.invalidate();
		return mMapView.mZoom;
	}
}

/*
 * Stand-in for the Google Maps add-on API (com.google.android.maps): an overlay of items that share
 * one marker. populate() reads the items through createItem(); a tap that falls on an item's marker
 * reaches onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	// the marker's bottom centre sits on the point
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++)
			mItems.add(createItem(i));
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// This stub draws nothing on the shadow pass; the add-on's overlay draws the markers'
		// shadows there.
		if (shadow)
			return;
		Point point = new Point();
		for (Item item : mItems) {
			mapView.getProjection().toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point point = new Point();
		Rect bounds = mDefaultMarker.getBounds();
		for (int i = 0; i < mItems.size(); i++) {
			mapView.getProjection().toPixels(mItems.get(i).getPoint(), point);
			if (bounds.contains(tap.x - point.x, tap.y - point.y))
				return onTap(i);
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}

/*
 * Draws a list of CustomizedItem markers on a map and writes each item's title beside its marker.
 * The items are kept in a local list, and populate() after every change makes the base overlay
 * re-read them through size() and createItem. A tap becomes a Message whose arg1 is the tapped
 * item's index, which is sent to the handler given by setHandler.
 */
package com.utility;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class CustomizedOverlay extends ItemizedOverlay<CustomizedItem> {
	private List<CustomizedItem> items = new ArrayList<CustomizedItem>();
	private Drawable marker = null;
	private MapView mapview = null;
	private Handler mHandler;

	public CustomizedOverlay(Drawable defaultMarker, MapView mapview) {
		// Anchors the marker with its bottom centre on the item's point.
		super(ItemizedOverlay.boundCenterBottom(defaultMarker));
		this.marker = defaultMarker;
		this.mapview = mapview;
	}

	@Override
	protected CustomizedItem createItem(int i) {
		return items.get(i);
	}

	/**
	 * populate() follows the clear so the overlay drops the old items too.
	 */
	public void Clear() {
		items.clear();
		this.populate();
	}

	public void draw(Canvas canvas, MapView mapView,
			boolean shadow) {
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(marker);

		Projection projection = mapView.getProjection();

		Typeface font = Typeface.create("黑体", Typeface.BOLD);
		Paint paintText = new Paint();
		paintText.setColor(Color.BLACK);
		paintText.setTextSize(15);
		paintText.setTypeface(font);
		
		for (int i = 0; i < this.size(); i++) {
			OverlayItem overlayItem = items.get(i);
			Point point = projection.toPixels(overlayItem.getPoint(), null);
			// Each title starts 10 px to the right of and 15 px above the item's projected pixel
			// point.
			canvas.drawText(overlayItem.getTitle(), point.x + 10, point.y - 15,
					paintText);
		}

	}

	public int size() {
		return items.size();
	}

	protected boolean onTap(int i) {
		try {
			Message msg = new Message();
			msg.arg1 = items.get(i).getIndex();
			// If no handler was set this throws and the catch logs it; returning false leaves the
			// tap unconsumed.
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			Log.e("Error-totab", e.toString());
		}
		return false;
	}

	public void addOverlay(CustomizedItem overlay) {
		items.add(overlay);
		this.populate();
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
}

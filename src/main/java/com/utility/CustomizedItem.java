package com.utility;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * An OverlayItem that carries an int index. CustomizedOverlay sends this index to its handler
 * when the item is tapped.
 */
public class CustomizedItem extends OverlayItem {

	/**
	 * onTap sends this value as Message.arg1. It need not equal the item's position in the
	 * overlay.
	 */
	private int index;

	public CustomizedItem(GeoPoint point, String title, String snippet,int i) {
		super(point, title, snippet);
		this.index = i;
	}

	public int getIndex() {
		return index;
	}

}

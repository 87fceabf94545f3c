/*
 * Forwards every scroll change of a horizontal scroll view to one optional listener, after the
 * view's own handling.
 */
package com.lornetro.places;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scrolling to an IL91ScrollViewListener.
 */
public class L91ObservableScrollView extends HorizontalScrollView {
	private IL91ScrollViewListener scrollViewListener = null;

	/**
	 * The two-argument constructor is the one used when the view is inflated from a layout.
	 */
	public L91ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(IL91ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}

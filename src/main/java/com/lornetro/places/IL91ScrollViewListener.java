/*
 * Callback contract for receiving a scroll view's new and previous scroll positions.
 */
package com.lornetro.places;

public interface IL91ScrollViewListener 
{

    void onScrollChanged(L91ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

}

package com.bralevel.custom;

/**
 * Hears an ObservableScrollView move and come to rest.
 */
public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

	void onScrollEnded(ObservableScrollView scrollView, int x, int y);
}

package com.dalvetia.dalvetia.control;

/**
 * Wheel scrolled listener interface. This listener fires events when wheel
 * scrolling is started or finished.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * 
     * @param wheel
     *            the wheel view whose state has changed.
     */

    public void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * 
     * @param wheel
     *            the wheel view whose state has changed.
     */

    public void onScrollingFinished(WheelView wheel);
}

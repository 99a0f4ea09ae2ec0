package app.wheel;

/**
 * Told when a drag on a WheelView starts moving it and when it ends.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}

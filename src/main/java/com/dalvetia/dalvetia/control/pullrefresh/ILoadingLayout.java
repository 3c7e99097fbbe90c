package com.dalvetia.dalvetia.control.pullrefresh;

/**
 * State and pull progress are pushed in by the owning pull-to-refresh view; the layout only
 * renders them and reports its content size.
 */
public interface ILoadingLayout {

	/**
	 * Any state may follow any other, since setState is documented as unrestricted by the current
	 * one.
	 */
	public enum State {
		/**
		 * Signifies that pull has not been performed
		 */
		NONE,

		/**
		 * Signifies that controls are in reset state
		 */
		RESET,

		/**
		 * The pull has been pulled to produce a visible refresh, but the user has not reached the refresh
		 * threshold, so releasing will not yet trigger a refresh.
		 */
		PULL_TO_REFRESH,

		/**
		 * The pull has been pulled past the refresh threshold, so when the user
		 * lifts his finger the refresh method will be triggered.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * The pull is currently being refreshed.
		 */
		REFRESHING,

		/**
		 * Not used yet
		 */
		@Deprecated
		LOADING,
		/**
		 * There is no more data to load
		 */
		NO_MORE_DATA
	}

	/**
	 * Get the height of visible height of Layout
	 */
	public int getContentSize();

	/**
	 * Get current state
	 */
	public State getState();

	/**
	 * Called when pulling is being tracked. It will give you a scale value between 0 ~ 1 what means current
	 * pull distance.
	 * 
	 * @param scale
	 *            Current pull distance
	 */
	public void onPull(float scale);

	/**
	 * Sets any state you want. This doesn't be limited by current state.
	 */
	public void setState(State state);

}

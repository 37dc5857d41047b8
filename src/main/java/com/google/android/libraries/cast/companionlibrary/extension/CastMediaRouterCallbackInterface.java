package com.google.android.libraries.cast.companionlibrary.extension;

/**
 * Receives media route events; routes are identified by string id, and unselection carries no id.
 */
public interface CastMediaRouterCallbackInterface {
	/**
	 * Called when a MediaRouter device has been added
	 */
	public boolean onMediaRouterRouteAdded(String routeId);

	/**
	 * Called when a route is being selected
	 */
	public void onMediaRouterRouteSelected(String routeId);

	/**
	 * Called when a route is unselected
	 */
	public void onMediaRouterRouteUnselected();
}

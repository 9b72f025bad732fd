/*
 * Stand-in for the ad service's banner sizes (com.google.ads): only the size the app asks for.
 */
package com.google.ads;

public class AdSize {

	/**
	 * Carries no dimensions, unlike the library's BANNER, which is 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();
}

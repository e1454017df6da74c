/*
 * Stand-in for the AdMob SDK's AdSize, which no registry serves: only the banner that the app asks
 * for, with its height in dp.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(50);

	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}

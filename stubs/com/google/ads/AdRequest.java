/*
 * Stand-in for the AdMob SDK's AdRequest: it only keeps the keywords that the app adds, so that a
 * run can see which ad was asked for.
 */
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
	private final Set<String> keywords = new LinkedHashSet<String>();

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	public Set<String> getKeywords() {
		return keywords;
	}
}

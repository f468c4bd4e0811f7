/*
 * Application variant whose main activity is MainPageAmazonActivity instead of MainPageActivity.
 */
package com.welvavex.allsport;

public class AllSportAmazonApplication extends AllSportApplication {
	
	@Override
	public Class getMainActivityClass() {
		return MainPageAmazonActivity.class;
	}
}

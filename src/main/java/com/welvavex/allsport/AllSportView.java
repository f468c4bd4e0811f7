/*
 * Base for sport views that need the application; getAllSportApplication casts the hosting
 * activity's application, so it works only when that application is an AllSportApplication.
 */
package com.welvavex.allsport;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavex.mobile.android.WelvavexAndroidView;

public abstract class AllSportView extends WelvavexAndroidView {

	public AllSportView(Context context) {
		super(context);
	}

	public AllSportView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected final AllSportApplication getAllSportApplication() {
		return (AllSportApplication) getBaseActivity().getApplication();
	}
}

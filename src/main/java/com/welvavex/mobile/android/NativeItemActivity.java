package com.welvavex.mobile.android;

import android.app.Activity;
import android.os.Bundle;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.ui.widgets.NativeItem;

/**
 * Opened for result (request code 1000) by AndroidPlatformProvider.openNativeItem for the legacy
 * widget container. A NativeItem holds nothing to show here, so this returns at once: RESULT_OK
 * when a current item is set, else RESULT_CANCELED.
 */
public class NativeItemActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NativeItem item = ((AndroidPlatformProvider) Application.getPlatformProvider()).getCurrentNativeItem();
		setResult(item != null ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}

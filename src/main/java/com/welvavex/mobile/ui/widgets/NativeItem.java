package com.welvavex.mobile.ui.widgets;

/**
 * A form of the platform's native controls, opened by AndroidPlatformProvider.openNativeItem.
 */
public interface NativeItem {
}

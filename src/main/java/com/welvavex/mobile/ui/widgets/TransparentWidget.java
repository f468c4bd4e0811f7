package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.ui.PrimaryWidget;

/**
 * Marks a primary widget under which the container fills no background.
 */
public interface TransparentWidget extends PrimaryWidget {
}

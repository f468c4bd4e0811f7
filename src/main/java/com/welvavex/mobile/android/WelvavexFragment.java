package com.welvavex.mobile.android;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments, beside dialogs.WelvavexDialogFragment for dialog fragments.
 */
public class WelvavexFragment extends Fragment {
}

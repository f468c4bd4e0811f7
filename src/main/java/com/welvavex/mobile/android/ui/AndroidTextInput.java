package com.welvavex.mobile.android.ui;

import android.view.View;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.DisplayScreen;
import com.welvavex.mobile.android.utilities.TLog;
import com.welvavex.mobile.ui.TextInputFactory;
import com.welvavex.mobile.ui.widgets.CustomTextBoxWidget;

public class AndroidTextInput extends TextInputFactory {
    // The current text box being displayed.
    private CustomTextBoxWidget textBox;

    // The android native view that is displayed for this text box.
    public static UserInputDialog uiDialog;

    /**
     * Get the text input to be used on the CustomTextBoxWidget passed in
     */
    public String getTextInput(CustomTextBoxWidget textBox) {

        this.textBox = textBox;
        DisplayScreen ds = Application.getApplicationContainer().getDisplayScreen();
        try {
            // Only one input dialog exists at a time; any open one is dismissed first.
            if (uiDialog != null && uiDialog.isShowing()) {
                uiDialog.dismiss();
            }
            uiDialog = new UserInputDialog(((View) ds).getContext(), this.textBox);
            uiDialog.show();
        } catch (Exception e) {
            TLog.log("AndroidTextInput exception: " + e.toString());
        }
        // show() does not block, so this returns the text as it was before editing. The OK handler
        // in the dialog stores the new value later.
        return this.textBox.getText();

    }

}

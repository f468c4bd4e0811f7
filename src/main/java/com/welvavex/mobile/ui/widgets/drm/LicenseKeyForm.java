/*
 * Asks the user for a numeric license key on a form with next and close buttons, a message line,
 * and matching softkey commands. Button selections go through widgetSelected into commandAction,
 * so touch and softkeys behave the same. Next stores the entered text as the configured unlock
 * code, then notifies a registered callback handler; close quits the application.
 */
package com.welvavex.mobile.ui.widgets.drm;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.CallbackHandler;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.ButtonWidget;
import com.welvavex.mobile.ui.widgets.CustomForm;
import com.welvavex.mobile.ui.widgets.CustomFormCommand;
import com.welvavex.mobile.ui.widgets.CustomFormListener;
import com.welvavex.mobile.ui.widgets.CustomTextBoxWidget;
import com.welvavex.mobile.ui.widgets.SimpleTextWidget;

public class LicenseKeyForm extends CustomForm implements CustomFormListener {

    /** A callback when the user presses the "Done" softkey/hardkey. */
    private CallbackHandler callbackHandler;

    /**
     * This is a numeric-mode text box prefilled with the given value and limited to maxSize
     * characters.
     */
    private CustomTextBoxWidget licenseKey;

    private ButtonWidget nextButton;
    private ButtonWidget closeButton;

    private CustomFormCommand doneCommand;
    private CustomFormCommand closeCommand;

    public LicenseKeyForm(String title, String licenseKeyValue, int maxSize, String message, PrimaryWidget back) {
        super(title, back);

        // Users license key text box
        licenseKey = new CustomTextBoxWidget(ResourceManager.getString("labelLicenseKey"),
                licenseKeyValue, maxSize, CustomTextBoxWidget.NUMERIC_MODE);

        append(licenseKey);

        // Each button is two fifths of the container width; for example, a width of 240 gives 96.
        nextButton = new ButtonWidget(ResourceManager.getString("labelNext"), Application.getApplicationContainer().getWidth() * 2/5);
        closeButton = new ButtonWidget(ResourceManager.getString("closeLabel"), Application.getApplicationContainer().getWidth() * 2/5);

        append(nextButton);
        append(closeButton, 1);

        // Append message
        if (message != null && message.length() > 0) {
            append(new SimpleTextWidget("\n" + message));
        } else {
            append(new SimpleTextWidget("\n" + ResourceManager.getString("plsEnterLicenseKey")));
        }

        doneCommand = new CustomFormCommand(ResourceManager.getString("labelNext"), 3, 1);
        addCommand(doneCommand);
        closeCommand = new CustomFormCommand(ResourceManager.getString("closeLabel"), 5, 2);
        addCommand(closeCommand);

        // Set the listener
        setCommandListener(this);
    }

    public void back() {
        // With no back widget, back does nothing, which matches getBackText returning null.
        if (back != null) {
            Application.setWidget(back);
        }
    }

    public void commandAction(CustomFormCommand c, CustomForm d) {
        if (c == doneCommand) {
            // The key is saved before the callback runs, so the handler can read it from the
            // configuration; without a registered handler it is only saved.
            ConfigurationManager.unlockCode.set(licenseKey.getText());
            if (callbackHandler != null) {
                callbackHandler.callbackAction(this, MenuListener.DEFAULT_DONE_LABEL);
            }
        } else if (c == closeCommand) {
            Application.close();
        }
    }

    public String getBackText() {
        return back == null ? null : ResourceManager.getString("backLabel");
    }

    public void registerCallback(CallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public void widgetSelected(Widget w) {
        // Any other widget selection is ignored.
        if (w == nextButton) {
            commandAction(doneCommand, this);
        } else if (w == closeButton) {
            commandAction(closeCommand, this);
        }
    }

}

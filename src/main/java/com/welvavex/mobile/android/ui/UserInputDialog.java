/*
 * Shows a dialog for editing one CustomTextBoxWidget: a label with the widget's field name, an
 * EditText holding its current text, and OK and Cancel buttons. onCreate builds the whole layout
 * in code and sets up the EditText from the widget's mode, maximum length and line mode. OK writes
 * the trimmed text back to the widget, repaints, notifies the widget's WidgetHandler if it has
 * one, dismisses the dialog and clears the static AndroidTextInput.uiDialog reference. Cancel only
 * dismisses the dialog and clears that reference.
 */
package com.welvavex.mobile.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.ui.WidgetHandler;
import com.welvavex.mobile.ui.widgets.CustomTextBoxWidget;

public class UserInputDialog extends Dialog {
    private CustomTextBoxWidget textBox;
    private EditText editText;
    private Button okButton;
    private Button cancelButton;
    private TextView userInputLabel;
    private LinearLayout dialogLayout;
    private Context context;

    /**
     * The constructor only stores its arguments; the views are built later in onCreate, which
     * reads textBox.
     */
    public UserInputDialog(Context context, CustomTextBoxWidget textBox) {
        super(context);
        this.context = context;
        this.textBox = textBox;
    }

    // The first DPAD_CENTER key event is swallowed; all other events are
    // handled normally.
    private boolean firstTime = true;

    /**
     * The flag is per instance and ignores the event's action, so for a new dialog only the first
     * of the down and up events of a centre press is swallowed, and the second is dispatched
     * normally.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean retVal = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && firstTime == true) {
            firstTime = false;
            retVal = true;
        } else {
            retVal = super.dispatchKeyEvent(event);
        }
        return retVal;
    }

    protected void onCreate(android.os.Bundle savedInstanceState) {
        // setMinEms(8) makes each button at least eight ems wide.
        okButton = new Button(context);
        okButton.setText("OK");
        okButton.setPadding(5, 0, 5, 0);
        okButton.setMinEms(8);
        cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        cancelButton.setPadding(5, 0, 5, 0);
        cancelButton.setMinEms(8);

        // The vertical root holds the label-and-field group on top and the button row beneath it.
        dialogLayout = new LinearLayout(context);
        dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout layout1 = new LinearLayout(context);
        layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout1.setPadding(5, 10, 5, 10);
        layout1.setOrientation(android.widget.LinearLayout.VERTICAL);
        userInputLabel = new TextView(context);
        userInputLabel.setText(this.textBox.getFieldName());
        userInputLabel.setPadding(5, 0, 10, 10);
        editText = new EditText(context);
        editText.setPadding(5, 0, 5, 10);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout1.addView(userInputLabel);
        layout1.addView(editText);
        dialogLayout.addView(layout1);

        LinearLayout layout2 = new LinearLayout(context);
        layout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout2.setGravity(Gravity.CENTER_HORIZONTAL);
        layout2.addView(okButton);
        layout2.addView(cancelButton);
        layout2.setPadding(5, 10, 5, 10);
        dialogLayout.addView(layout2);

        setTitle("Please Enter...");
        editText.setMinEms(10);
        // setLines(6) sets both the minimum and maximum to six lines. The setMinLines call below
        // lowers only the minimum, giving a height of 4 to 6 lines in multi-line mode and 1 to 6
        // otherwise.
        editText.setLines(6);

        int mode = textBox.getMode();
        // NUMERIC allows only digits. DECIMAL allows digits and a decimal point but no sign, since
        // the arguments are (sign false, decimal true). PASSWORD masks the characters, and
        // PHONE_NUMER uses dialer keys. Other modes keep the default input.
        if (mode == CustomTextBoxWidget.NUMERIC_MODE) {
            editText.setKeyListener(DigitsKeyListener.getInstance());
        } else if (mode == CustomTextBoxWidget.DECIMAL_MODE) {
            editText.setKeyListener(DigitsKeyListener.getInstance(false, true));
        } else if (mode == CustomTextBoxWidget.PASSWORD_MODE) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else if (mode == CustomTextBoxWidget.PHONE_NUMER_MODE) {
            editText.setKeyListener(DialerKeyListener.getInstance());
        }

        int maxTextLength = textBox.getMaxLength();
        // The maximum length serves both as a maximum width in ems and, through the LengthFilter
        // below, as the character cap. For example, a limit of 20 caps input at 20 characters and
        // the width at 20 ems.
        editText.setMaxEms(maxTextLength);
        if (textBox.getLineMode() == CustomTextBoxWidget.TEXT_MODE_MULTI_LINE) {
            editText.setMinLines(4);
        } else {
            editText.setMinLines(1);
            // setTransformationMethod replaces the current method, so the password masking is kept
            // by not applying the single-line transformation in PASSWORD mode.
            if (mode != CustomTextBoxWidget.PASSWORD_MODE)
                editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        }
        InputFilter fs[] = new InputFilter[1];
        // setFilters replaces any existing filters with this single length filter.
        fs[0] = new InputFilter.LengthFilter(maxTextLength);
        editText.setFilters(fs);
        // The text is set after the filter, so an existing value longer than maxTextLength is cut
        // to that length.
        editText.setText(this.textBox.getText());
        editText.requestFocus();

        setContentView(dialogLayout);

        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {

                // Whitespace at both ends is trimmed before the widget is updated, and the repaint
                // runs before the handler is notified.
                String val = editText.getText().toString().trim();
                textBox.setText(val);
                Application.repaint();
                // Only OK tells the handler that the box closed; Cancel leaves both the widget
                // text and the handler untouched.
                if ((textBox.getWidgetHandler() != null) && textBox.getWidgetHandler() instanceof WidgetHandler)
                    ((WidgetHandler) textBox.getWidgetHandler()).closed(textBox);
                dismiss();
                // Clearing the static reference means the next getTextInput call finds no open
                // dialog to dismiss.
                AndroidTextInput.uiDialog = null;

            }
        });

        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                AndroidTextInput.uiDialog = null;
            }
        });

    };

}

/*
 * A form screen that stacks widgets in a MultiWidget and acts as its own popup menu, listing the
 * added CustomFormCommands as menu items and passing a chosen one to the registered
 * CustomFormListener. Going back either leaves at once or, when change checking is on and the form
 * reports changes, asks for confirmation first and leaves only if the user agrees through
 * confirmAction.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.IConfirmationListener;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.Widget;

import java.util.Vector;

public class CustomForm extends MultiWidget implements PrimaryWidget, PopupMenu,
        IConfirmationListener {
    /**
     * Commands in the order they were added; the menu lists them in that order.
     */
    Vector commands;
    protected String title;
    protected PrimaryWidget back;
    private String backText;
    private boolean checkChanged;
    CustomFormListener cl;

    public CustomForm(String title, PrimaryWidget back) {
        commands = new Vector();

        this.title = title;
        this.back = back;
    }

    public void addCommand(CustomFormCommand cfc) {
        commands.addElement(cfc);
    }

    // @see com.welvavex.mobile.ui.PopupMenu#addMenuItems(com.welvavex.mobile.ui.ListWidget)
    public void addMenuItems(ListWidget dlg) {
        for (int i = 0, cnt = commands.size(); i < cnt; i++) {
            CustomFormCommand cfc = (CustomFormCommand) commands.elementAt(i);
            Object[] title = new Object[] { cfc.getLabel() };
            // Each command is stored as the list item's data, so menuItemSelected receives the
            // command object back.
            dlg.append(title, cfc);

        }
    }

    public void append(Widget w) {
        // A text box gets a label widget holding its field name, added just before it with the
        // same layout.
        if(w instanceof CustomTextBoxWidget){
            SimpleTextWidget stw = new SimpleTextWidget(((CustomTextBoxWidget)w).fieldName);
            addWidget(stw, LINEAR);
        }
        addWidget(w, LINEAR);
    }

    /**
     * Same label insertion as the single-argument form, with the caller's layout applied to both
     * widgets.
     */
    public void append(Widget w, int layout) {
        if(w instanceof CustomTextBoxWidget){
            SimpleTextWidget stw = new SimpleTextWidget(((CustomTextBoxWidget)w).fieldName);
            addWidget(stw, layout);
        }
        addWidget(w, layout);
    }

    public void back() {
        if (checkChanged && isChanged()) {
            Application.getApplicationContainer().confirm("Discard Changes?",
                    "Your changes have not been saved.\nDo you wish to discard changes?", this,
                    "discard");
        } else {
            goBack();
        }
    }

    // @see com.welvavex.mobile.IConfirmationListener#confirmAction(boolean,
    // java.lang.String)
    public void confirmAction(boolean flag, String command) {
        // Only the "discard" confirmation raised by back is handled, and only a positive answer
        // leaves the form.
        if (command.equals("discard")) {
            if (flag) {
                goBack();
            }
        }
    }

    public boolean containsCommand(CustomFormCommand cfc) {
        boolean retval = false;
        for (int i = 0, cnt = commands.size(); i < cnt; i++) {
            CustomFormCommand item = (CustomFormCommand) commands.elementAt(i);
            // Commands count as equal when their labels match, so a different object with the same
            // label is found.
            if (item.getLabel().equals(cfc.getLabel())) {
                retval = true;
                break;
            }
        }
        return retval;
    }

    public String getBackText() {
        String backTxt = "";
        // An explicit back text wins; otherwise the label is empty when there is no back screen
        // and the default back label when there is.
        if (backText != null) {
            backTxt = backText;
        } else if (back == null) {
            backTxt = "";
        } else {
            backTxt = MenuListener.DEFAULT_BACK_LABEL;
        }
        return backTxt;
    }

    public String getCenterSoftkeyText() {
        return "";
    }

    public ContextMenu getContextMenu() {
        return null;
    }

    public PopupMenu getMenu() {
        return this;
    }

    public String getMenuLabel() {
        return MenuListener.DEFAULT_MENU_LABEL;
    }

    public String getTitle() {
        return title;
    }

    protected void goBack() {
        if (back != null) {
            Application.setWidget(back);
        } else {
            // With no back screen the form closes the application only when the back text is
            // "Quit" in any letter case; otherwise going back does nothing.
            if ("Quit".equalsIgnoreCase(backText)) {
                Application.close();
            }
        }
    }

    public int menuItemSelected(int index, Object data) {
        // Items without command data are ignored and return 0.
        if (data == null) {
            // do nothing
            return 0;
        } else {
            CustomFormCommand cfc = (CustomFormCommand) data;
            // The listener set through setCommandListener is called directly, so it must be set
            // before a command item can be selected.
            cl.commandAction(cfc, this);
            return 1;
        }
    }

    public void removeAllCommands() {
        commands.removeAllElements();
    }

    public void setBackText(String backText) {
        this.backText = backText;
    }

    public void setCheckChanged(boolean checkChanged) {
        this.checkChanged = checkChanged;
    }

    public void setCommandListener(CustomFormListener cl) {
        this.cl = cl;
    }

    public boolean showMenuBar() {
        return true;
    }

    public boolean showTitle() {
        return true;
    }
}

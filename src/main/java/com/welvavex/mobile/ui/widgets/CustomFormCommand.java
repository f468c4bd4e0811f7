/*
 * Holds a menu command's label and one of the type codes named by the constants; CustomForm shows
 * commands by label and compares them by label alone.
 */
package com.welvavex.mobile.ui.widgets;

public class CustomFormCommand {

    public static final int ITEM = 0;
    public static final int SCREEN = 2;
    public static final int BACK = 1;
    public static final int CANCEL = 4;
    public static final int OK = 3;
    public static final int EXIT = 5;
    private String label;
    private int commandType;

    public CustomFormCommand(String label, int type, int priority) {
        this.label = label;
        commandType = type;
    }

    public int getCommandType() {
        return commandType;
    }

    public String getLabel() {
        return label;
    }
}

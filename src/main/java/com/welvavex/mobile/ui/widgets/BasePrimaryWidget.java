package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.BaseWidget;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;

/**
 * Base for full-screen widgets, giving defaults of a visible title and menu bar, no popup or
 * context menu, and an empty center softkey. Subclasses only have to supply paint.
 */
public abstract class BasePrimaryWidget extends BaseWidget implements PrimaryWidget {

    protected String title;
    protected PrimaryWidget back;
    protected boolean pureTouchScreenHandset;

    public BasePrimaryWidget() {
        // The pure-touch flag is read once, when the widget is built, so later configuration
        // changes do not reach existing widgets.
        pureTouchScreenHandset = ConfigurationManager.getPureTouchHandset();
    }

    /**
     * Shows whatever widget was stored in back, including null.
     */
    public void back() {
        Application.setWidget(back);
    }

    public boolean forceWidgetToggleDisplay() {
        return false;
    }

    public String getBackText() {
        return MenuListener.DEFAULT_BACK_LABEL;
    }

    public String getCenterSoftkeyText() {
        // get center text for this primary widget
        return "";
    }

    public ContextMenu getContextMenu() {
        return null;
    }

    public PopupMenu getMenu() {
        // get the popup menu for this primary widget
        return null;
    }

    public String getTitle() {
        // get the title text for this primary widget
        return title;
    }

    public abstract LayoutInfo paint(GraphicsWrapper graphics, int x, int y, int width, int height);

    public void setTitle(String title) {
        this.title = title;

    }

    public boolean showMenuBar() {
        // whether or not to show the menu bar
        return true;
    }

    public boolean showTitle() {
        // whether or not to show the title bar
        return true;
    }
}

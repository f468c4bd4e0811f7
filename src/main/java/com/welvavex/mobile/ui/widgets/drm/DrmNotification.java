/*
 * Shows a DRM status notice: a scrollable rich-text body with the DRM message, an optional touch
 * button at the top, and a popup menu offering the same choice. The constructor picks the button
 * label and id from the validity flag, and addMenuItems builds the matching menu entries. Menu
 * picks, select-key presses and button taps all end in menuItemSelected, listener calls, back() or
 * closing the app. A purchase runs on a background thread behind a progress dialog, and its result
 * is reported through the SuccessFailListener.
 */
package com.welvavex.mobile.ui.widgets.drm;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.SuccessFailListener;
import com.welvavex.mobile.actions.Action;
import com.welvavex.mobile.actions.ActionSequence;
import com.welvavex.mobile.drm.DrmType;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.DecorativeScrollableContainer;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.TouchRegion;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.ButtonWidget;
import com.welvavex.mobile.ui.widgets.RichTextWidget;

public class DrmNotification extends DecorativeScrollableContainer implements Action, PopupMenu {
    public static final String ID_ACTION = "Action";
    public static final String ID_NEXT = "Next";

    /**
     * These resource strings are looked up once, when the class loads; DRM_INFO_LABEL is the title
     * of the container, of the rich text widget and of the purchase-success alert.
     */
    public static final String DRM_INFO_LABEL = ResourceManager.getString("drmInfoLabel");
    public static final String PURCHASE_FAILED = ResourceManager.getString("purchaseFailed");
    public static final String PURCHASE_SUCCESS = ResourceManager.getString("purchaseSuccess");

    /**
     * The constructor replaces this initial region with the button's own region, which is used
     * both for pointer hit-testing and for sizing in paintTop.
     */
    private TouchRegion buttonRegion = new TouchRegion();
    /**
     * This is set while a press lands inside the button region and cleared on release or
     * activation; paintTop draws the button active while it is set.
     */
    private boolean buttonTouched = false;

    /**
     * This id is passed to menuItemSelected when the button is tapped: ID_NEXT when valid,
     * ID_ACTION when invalid with an action label, otherwise null, so a tap does nothing.
     */
    private String labelIdentifier;
    private String label;
    private String labelExit;
    private String labelBack;
    private DrmType drm;

    private PrimaryWidget back;
    protected SuccessFailListener listener;
    private ButtonWidget labelButton;
    private boolean isValid;

    private RichTextWidget richTextWidget;

    public DrmNotification(DrmType drm, boolean valid) {
        this(drm, valid, null);
    }

    public DrmNotification(DrmType drm, boolean valid, PrimaryWidget back) {
        super(DRM_INFO_LABEL, back);
        this.drm = drm;
        isValid = valid;
        this.back = back;
        // The manufacturer name from the platform provider, compared ignoring case, chooses
        // between the close and exit strings.
        labelExit = Application.getPlatformProvider().getManufacturerName().equalsIgnoreCase("Research In Motion") ? ResourceManager.getString("closeLabel") : ResourceManager.getString("exitLabel");
        // With no back widget, the back text equals labelExit, which is exactly what back() tests
        // to decide whether to close the app.
        labelBack = back == null ? labelExit : ResourceManager.getString("backLabel");
        richTextWidget = new RichTextWidget(DRM_INFO_LABEL, null);
        setScrollableWidget(richTextWidget);
        richTextWidget.setRichText(drm.getMessage());

        if (valid) {
            label = ResourceManager.getString("labelContinue");
            labelIdentifier = ID_NEXT;
        } else {
            // Without an action label, label stays null and paintTop then draws no button.
            if (drm.getActionUrlLabel() != null) {
                label = drm.getActionUrlLabel();
                labelIdentifier = ID_ACTION;
            }
        }
        labelButton = new ButtonWidget(label);
        buttonRegion = labelButton.getTouchRegion();
    }

    /**
     * The invalid case tests getActionUrl but shows getActionUrlLabel. The back item uses its
     * label as both text and id, so menuItemSelected matches it against labelBack.
     */
    public void addMenuItems(ListWidget listWidget) {
        if (isValid) {
            listWidget.append(new Object[]{ResourceManager.getString("labelContinue")}, ID_NEXT);
        } else {
            if (drm.getActionUrl() != null) {
                listWidget.append(new Object[]{drm.getActionUrlLabel()}, ID_ACTION);
            }
        }

        if (back != null) {
            listWidget.append(new Object[]{labelBack}, labelBack);
        }
    }

    public void back() {
        // The app closes when there is no back widget or when the back text is the exit label;
        // otherwise the back widget is shown again.
        if (back == null || labelExit.equals(getBackText())) {
            Application.getPlatformProvider().closeApp();
        } else {
            if (back != null) {
                Application.setWidget(back);
            } else if (listener != null) {
                listener.failure(this, null);
            }
        }
    }

    /* __IDE_IGNORE_BEGIN__ */
    /* Begin Action Interface Methods */
    /** {@inheritDoc} */
    public void execute(ActionSequence actions) {
        // Running as an action only shows this notice; the outcome reaches the listener later
        // through the menu, a key or a tap.
        Application.setWidget(this);
    }

    /* End Action Interface Methods */
    /* __IDE_IGNORE_END__ */

    public String getBackText() {
        return labelBack;
    }

    public String getCenterSoftkeyText() {
        return null;
    }

    public PopupMenu getMenu() {
        return this;
    }

    public String getMenuLabel() {
        return MenuListener.DEFAULT_MENU_LABEL;
    }

    /**
     * The choice is dispatched on the id; the exit and back ids are the label strings themselves.
     * setListener must have been called before the action or next paths are taken. The result is
     * always 0.
     */
    public int menuItemSelected(int index, Object id) {
        if (id != null) {
            if (id.equals(ID_ACTION)) {
                Application.getApplicationContainer().displayProgressDialog();
                // The purchase runs on its own thread while the progress dialog is up. The dialog
                // is dismissed whatever the outcome, before the listener hears the result.
                new Thread(new Runnable() {

                    public void run() {
                        boolean success = drm.purchaseApplication();

                        Application.getApplicationContainer().dismissProgressDialog();

                        if (success) {
                            // On success, the DRM message, if any, is shown in an alert before
                            // success is reported.
                            if (drm.getMessage() != null) {
                                // Display the purchase success message.
                                Application.getApplicationContainer().alert(DRM_INFO_LABEL, drm.getMessage());
                            }

                            listener.success(DrmNotification.this);
                        } else {
                            // drm.getMessage() will contain the purchase failed
                            // string.
                            if (drm.getMessage() != null) {
                                listener.failure(DrmNotification.this, drm.getMessage());
                            } else {
                                listener.failure(DrmNotification.this, PURCHASE_FAILED);
                            }
                        }
                    }
                }).start();
            } else if (id.equals(ID_NEXT)) {
                listener.success(DrmNotification.this);
            } else if (id.equals(labelExit)) {
                Application.getPlatformProvider().closeApp();
            } else if (id.equals(labelBack)) {
                back();
            }
        }

        return 0;
    }

    protected LayoutInfo paintBottom(GraphicsWrapper g, int x, int y, int w, int h) {
        return new LayoutInfo(y, x, 0, 0);
    }

    protected LayoutInfo paintTop(GraphicsWrapper g, int x, int y, int w, int h) {

         LayoutInfo info;

        // The top button is only painted on touch platforms when there is a label; otherwise the
        // top area has zero size.
        if (label == null || !Application.getPlatformProvider().supportsTouchEvents()) {
            info = new LayoutInfo(y, x, 0, 0);
        } else {
            // Paint definite height on top for custom form
            g.setColor(StyleSheet.ColorBackground);
            g.fillRect(x, y, w, h);
            
            // For example, with x=0, y=0, w=240 and a 60x20 region, the button is painted at (167,
            // 5), 68 by 26, the separator sits at y=31, and the layout height is 32.
            int buttonRight = x + w - 8;
            int buttonTop = y + 8;
            int buttonWidth = buttonRegion.getRegionWidth() + 2;
            int buttonHeight = buttonRegion.getRegionHeight();

            g.setColor(StyleSheet.ColorMenuBorder);

            if (buttonTouched) {
                labelButton.setActive(true);
            } else {
                labelButton.setActive(false);
            }

            labelButton.paint(g, buttonRight - buttonWidth - 3, buttonTop - 3, buttonWidth + 3 * 2, buttonHeight + 3
                    * 2);

            // Set the start of the separator to the bottom
            // of the buttons frame.
            int separatorY = buttonTop + buttonRegion.getRegionHeight() + 3;

            // Draw the top separator line
            g.setColor(StyleSheet.ColorWhite);
            g.drawLine(x + 2, separatorY, x + w - 4, separatorY);


            info  = new LayoutInfo(x, y, w, separatorY + 1);
        }

        return info;
    }

    public void setListener(SuccessFailListener listener) {
        this.listener = listener;
    }

    // Forward key pressed events the rich text widget so it can handle key pad
    // scrolling
    public boolean widgetKeyPressed(int keyCode) {
        // The container gets the key first for scrolling. Only an unused select key on a valid
        // notice continues, and the container's result is still returned.
        boolean used = super.widgetKeyPressed(keyCode);

        // See if the widget handled the key event
        if (!used) {
            if (isValid && Keys.KEY_CODE_SELECT.keyCode == keyCode) {
                listener.success(this);
            }
        }

        return used;
    }

     /** {@inheritDoc} */
    public boolean widgetPointerActivated(int x, int y) {

        boolean ret = true;

        buttonTouched = false;

        // A tap inside the button acts as picking the button's id from the menu; any other tap
        // goes to the container.
        if (buttonRegion.contains(x, y)) {
            menuItemSelected(0, labelIdentifier);
        } else {
            ret = super.widgetPointerActivated(x, y);
        }

        return ret;
    }

     /** {@inheritDoc} */
    public boolean widgetPointerPressed(int x, int y) {

        boolean ret = true;

        // A press inside the button only marks it touched and repaints so it is drawn active; the
        // action waits for activation.
        if (buttonRegion.contains(x, y)) {

            buttonTouched = true;
                Application.repaint();
        } else {
            ret = super.widgetPointerPressed(x, y);
        }

        return ret;
    }

     /** {@inheritDoc} */
    public boolean widgetPointerReleased(int x, int y) {
        // A release always clears the touch state and is reported as consumed, without reaching
        // the container.
        buttonTouched = false;
        return true;
    }
}

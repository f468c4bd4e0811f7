/*
 * A checkbox drawn as a state icon followed by a text label, optionally nested under a parent
 * checkbox. The checked and enabled flags change only through the setters and toggle; every key
 * and pointer handler returns false, so the widget consumes no input itself. paint picks the icon
 * from its own flags and the parent's state, and indents children slightly.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.ImageUtil;

public class CheckBoxWidget implements Widget {

    private CheckBoxWidget parentCheckBox;
    private String checkboxName;
    private boolean checked;
    private boolean enabled = true;
    private ImageWrapper imgChecked;
    private ImageWrapper imgNormal;
    private ImageWrapper imgDisabled;
    /**
     * Package-visible font used both for drawing the label and for the height and width
     * measurements.
     */
    CustomFont labelFont = StyleSheet.FontSmallBlack;

    public CheckBoxWidget(String name) {
        imgChecked = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_checked"));
        imgNormal = ImageUtil.getCacheImage(ResourceManager.getString("img_icon_unchecked"));
        imgDisabled = ImageUtil.getCacheImage(ResourceManager
                .getString("img_icon_checkboxdisabled"));
        setCheckboxName(name);

    }

    /**
     * A checkbox with no parent counts as enabled; otherwise the parent must be both enabled and
     * checked, so unchecking a parent greys out its children.
     */
    private boolean isParentEnabled() {
        return (parentCheckBox == null) ? true : (parentCheckBox.isEnabled())
                && (parentCheckBox.isChecked());
    }

    public String getCheckboxName() {
        return checkboxName;
    }

    public int getHeight() {
        int requestedHeight = labelFont.getHeight();
        // Height is the larger of the label font height and the unchecked icon height, e.g. a
        // 10-pixel font with a 16-pixel icon gives 16.
        return requestedHeight < imgNormal.getHeight() ? imgNormal.getHeight() : requestedHeight;
    }

    public CheckBoxWidget getParentCheckBox() {
        return parentCheckBox;
    }

    public int getWidth() {
        // Width counts the label and icon but not the 3-pixel gap or the child indent that paint
        // adds.
        return labelFont.stringWidth(checkboxName) + imgNormal.getWidth();
    }

    public int getYOffset() {
        return 0;
    }

    public boolean isActive() {
        return false;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isParentChecked() {
        return parentCheckBox == null ? true : parentCheckBox.isChecked();
    }

    public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height) {
        int xOffset = x;
        if (parentCheckBox != null) {
            // Children are shifted 3 pixels right to show that they belong to the parent checkbox.
            xOffset += 3;
        }

        ImageWrapper checkImage;
        // The disabled icon replaces both the checked and unchecked icons whenever this box or its
        // parent is disabled, so the checked state is hidden but kept.
        if (enabled && isParentEnabled()) {
            if (checked) {
                checkImage = imgChecked;
            } else {
                checkImage = imgNormal;
            }
        } else {
            checkImage = imgDisabled;

        }

        // anchor 20: left | top
        g.drawImage(checkImage, xOffset, y, 20);

        labelFont.drawString(g, checkboxName, xOffset + checkImage.getWidth() + 3, y, 20);
        // The reported height is the label font height, even when getHeight would return the
        // taller icon height.
        return new LayoutInfo(x, y, width, labelFont.getHeight());
    }

    public void setActive(boolean active) {

    }

    public void setCheckboxName(String name) {
        checkboxName = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setParentCheckBox(CheckBoxWidget parentCheckBox) {
        this.parentCheckBox = parentCheckBox;
    }

    public void toggle() {
        checked = !checked;
    }

    public boolean widgetKeyPressed(int keyCode) {
        return false;
    }

    public boolean widgetKeyReleased(int keyCode) {
        return false;
    }

    public boolean widgetKeyRepeated(int keyCode) {
        return false;
    }

    public boolean widgetPointerActivated(int x, int y) {
        return false;
    }

    public boolean widgetPointerDragged(int x, int y) {
        return false;
    }

    public boolean widgetPointerPressed(int x, int y) {
        return false;
    }

    public boolean widgetPointerReleased(int x, int y) {
        return false;
    }

}

package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.font.FontManager;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.ScrollContainer;
import com.welvavex.mobile.ui.widgets.ScrollableWidget;
import com.welvavex.mobile.util.TextUtil;

import java.util.Vector;

/**
 * <code>TreeView</code> class implements a list.
 * 
 */
public class TreeView extends ScrollContainer implements ScrollableWidget {

    /**
     * The index used for no selection. Any out-of-range stored index is reported as this value.
     */
    public static final int DEFAULT_UNSELECTED_INDEX = -1;

    /**
     * This is mutable and read only when a list is constructed or initialized, so changing it
     * affects those lists and not existing ones.
     */
    public static boolean DEFAULT_WRAP_BEHAVIOR = true;

    /**
     * Represents an item within a <code>TreeView</code> component. An item has a
     * horizontal layout with an optional image to the left of the text.
     */
    public class ListItem {

        /**
         * The contents may be empty or <code>null</code>.
         */
        protected ImageWrapper img = null;

        protected String text = null;

        /**
         * Always initialize this to <code>true</code>.
         */
        private boolean visible = true;

        /**
         * Always initialize this to <code>true</code>.
         */
        private boolean selectable = true;

        /**
         * Always initialize this to <code>false</code>.
         */
        private boolean selected = false;

        private boolean bold = false;

        private ListItem parent = null;
        
        private String imagePath;

        /**
         * Pointer Touch Region. Generally, this cannot be constructed until a
         * final layout of the container, so it is initially empty, but fed from
         * the final layout coordinates in the paint layer.
         */
        public TouchRegion region = new TouchRegion(true);

        private final TreeView treeView = TreeView.this;

        /**
         * Constructs the object with text and an imagePath
         * 
         * @param imagePath
         *            The image to be displayed.
         * @param text
         *            The text to be displayed.
         */
        public ListItem(String imagePath, String text) {
            this.text = text;
            this.imagePath = imagePath;
        }

        private void setParent(ListItem o) {
            this.parent = o;
        }

        /**
         * Returns the height.
         * 
         * @return the vertical height of the item
         */
        public int getHeight() {
            int height = treeView.itemOnFont.getHeight() + treeView.rowPad * 2;
            // The image is loaded lazily on first use. A failed load is ignored and leaves img
            // null, so the load is retried on every later call.
            if (img == null && imagePath != null) {
                try {
                    img = Application.getPlatformProvider().createImage(
                            imagePath);
                } catch (java.io.IOException ioe) {
                }
            }
            // The row is as tall as the larger of font and image, plus padding. Example: font
            // height 12, rowPad 3 gives 18, and an image 20 high makes it 26. This uses
            // itemOnFont, while paint uses itemOffFont for its height.
            return img != null ? Math.max(height, img.getHeight() + treeView.rowPad * 2) : height;
        }

        /**
         * Returns this items image.
         * 
         * @return the image, may be empty, may be <code>null</code>
         */
        public ImageWrapper getImg() {
            return img;
        }

        public ListItem getParent() {
            return parent;
        }

        /**
         * Returns this items text.
         * 
         * @return the text, may be empty, may be <code>null</code>
         */
        public String getText() {
            return text;
        }

        public boolean isBold() {
            return bold;
        }

        public boolean isSelectable() {
            return selectable;
        }

        /**
         * Indicates if this item is selected.
         * 
         * @return <code>true</code> if selected, <code>false</code>
         *         otherwise.
         */
        public boolean isSelected() {
            return selected;
        }

        /**
         * Indicates if this item is visible to the user.
         * 
         * @return <code>true</code> if visible, <code>false</code>
         *         otherwise.
         */
        public boolean isVisible() {
            return visible;
        }

        /**
         * Keyboard actions.
         * 
         * @param keyCode
         * @param view
         * @return True if the key has been consumed by this object or false
         *         otherwise.
         */
        public boolean keyPressed(int keyCode, TreeView view) {
            boolean consumed = false;
            if (keyCode == Keys.KEY_CODE_LEFT.keyCode && parent != null) {
                // LEFT on a child moves the selection to its parent, but only if the parent has a
                // row in this view.
                int index = view.indexOf(parent);
                if (index > -1) {
                    view.setSelectedIndex(index);
                    consumed = true;
                    Application.repaint();
                }
            }
            return consumed;
        }

        public LayoutInfo paint(GraphicsWrapper graphics, int x, int y,
                int width, int height) {
            int startY = y + treeView.rowPad;

            int totalHeight = treeView.rowPad * 2 + treeView.itemOffFont.getHeight();
            if (img != null) {
                totalHeight = Math.max(totalHeight, treeView.rowPad * 2 + img.getHeight());
            }
            LayoutInfo info = new LayoutInfo(y, x, width, totalHeight);

            if (isSelected()) {
                graphics.setColor(treeView.highlightBgColor);
                graphics.fillRect(info.getLeft(), info.getTop(), info.getWidth(),
                        info.getHeight());
            }

            ListItem i = this;
            int level = 0;
            // Depth equals the number of ancestors, so top-level rows have level 0.
            while (i.parent != null) {
                level++;
                i = i.parent;
            }

            // Each level of depth indents by 25 pixels. Example: a grandchild starts at x + rowPad
            // + 50.
            int contentX = x + treeView.rowPad + level * 25;

            if (img == null && imagePath != null) {
                try {
                    img = Application.getPlatformProvider().createImage(
                            imagePath);
                } catch (java.io.IOException ioe) {
                }
            }
            if (img != null) {
                // Centres the image vertically inside the full row height, padding included.
                int imgStartY = y + (totalHeight - img.getHeight()) / 2;
                graphics.drawImage(img, contentX, imgStartY, 20);
                contentX = contentX + img.getWidth() + treeView.rowPad;
            }

            CustomFont font;
            if (isSelected()) {
                font = (!isBold() ? treeView.itemOnFont : treeView.itemOnBoldFont);
            } else {
                font = (!isBold() ? treeView.itemOffFont : treeView.itemOffBoldFont);
            }

            if (getText() != null) {
                startY = y
                        + (totalHeight - font.getHeight()) / 2;
                font.drawString(graphics,
                        TextUtil.getStringThatFits(getText(), font,
                                info.getWidth()), contentX, startY, 20);
            }

            // This method must keep the pointer up to date!!
            region.setRegion(info.getLeft(), info.getTop(), info.getWidth(),
                    info.getHeight());

            return info;
        }

        /**
         * Does nothing here. It is expected to be overridden by sub-classes
         * that are intended to be selectable.
         * 
         * @return Always returns <code>false</code>.
         */
        public boolean select() {
            return false;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        /**
         * Sets the image.
         * 
         * @param img
         *            The new image.
         */
        public void setImg(ImageWrapper img) {
            this.img = img;
        }

        /**
         * Sets if this item is selected.
         * 
         * @param selected
         *            If item is selected.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Sets the text.
         * 
         * @param text
         *            The new text.
         */
        public void setText(String text) {
            this.text = text;
        }

        /**
         * Sets if this item is visible to the user.
         * 
         * @param visible
         *            If item is visible.
         */
        public void setVisible(boolean visible) {
            this.visible = visible;
            // Keeps the touch region in step with visibility, so hidden rows do not respond to the
            // pointer.
            region.setSensitivity(isVisible());
        }

    }

    /**
     * Represents a folder item within a <code>TreeView</code> component. A
     * folder item has a horizontal layout with an optional image to the left of
     * the text. This implementation delegates unconsumed <em>keyPressed()</em>
     * calls to its super-class.
     */
    public class FolderItem extends ListItem {

        ImageWrapper openImg = null;

        ImageWrapper closedImg = null;

        boolean open = false;

        Vector items;

        private final TreeView treeView = TreeView.this;
        private String folderName;

        public FolderItem(String folderName) {
            super(
                    ResourceManager.getString("img_icon_folder"),
                    folderName);

            // The superclass constructor only stores the image path, so img is still null here and
            // closedImg stays null. When the folder closes, img becomes null and is then reloaded
            // from the folder icon path on the next paint or height query.
            closedImg = img;
            try {
                // If this load fails, openImg stays null and an open folder falls back to the
                // lazily reloaded closed icon.
                openImg = Application.getPlatformProvider().createImage(
                        ResourceManager.getString("img_icon_folder_open"));
            } catch (java.io.IOException ioe) {
            }

            items = new Vector();

            this.folderName = folderName;
        }

        private String updateText() {

            // Builds the label shown for a folder, for example folder "Docs" holding 3 items gives
            // "Docs(3)".
            text = new StringBuffer().append(folderName).append("(").append(
                    items.size()).append(")").toString();

            return text;
        }

        /**
         * Add an item to this folder.
         * 
         * @param item
         */
        public void addItem(ListItem item, TreeView view) {
            // The insertion point is worked out before the item is added: just after the row of
            // the current last descendant, or just after the folder row when it has none. If the
            // looked-up row is not in the view, indexOf gives -1 and the item goes in at row 0.
            int index = -1;
            if (view != null) {
                if (items.size() > 0) {
                    ListItem last = (ListItem) items.lastElement();
                    while (last instanceof FolderItem && ((FolderItem) last).items.size() > 0)
                        last = (ListItem) ((FolderItem) last).items.lastElement();
                    index = view.indexOf(last) + 1;
                } else {
                    index = view.indexOf(this) + 1;
                }
            }
            items.addElement(item);
            // A new child starts hidden or shown to match the folder's open state.
            item.setVisible(open);
            item.setParent(this);

            // With a null view the item joins only this folder's list and never gets a row of its
            // own.
            if (index != -1) {
                view.insert(item, index);
            }

            updateText();

        }

        /**
         * The count is rebuilt on every call so the label always follows the current number of
         * items.
         */
        public String getText() {
            return updateText();
        }

        /**
         * Keyboard actions. Open and closed.
         * 
         * @param keyCode
         * @param view
         * 
         * @returns true if the key is consumed, false otherwise.
         */
        public boolean keyPressed(int keyCode, TreeView view) {
            boolean consumed = false;
            // LEFT toggles the folder: an open folder closes, a closed one opens. Keys not
            // consumed here go to ListItem.keyPressed.
            if (keyCode == Keys.KEY_CODE_LEFT.keyCode && open) {
                //Folder is open, close it.
                setOpen(false);
                consumed = true;
            } else if (keyCode == Keys.KEY_CODE_LEFT.keyCode) {
                //Folder is closed, open it; otherwise go to first child item.
                if (!open) {
                    setOpen(true);
                    consumed = true;
                } else {
                    if (items.size() > 0) {
                        view.setSelectedIndex(view
                                .indexOf((ListItem) items.firstElement()));
                        consumed = true;
                    }
                }
            }
            if (consumed) {
                Application.repaint();
            } else {
                consumed = super.keyPressed(keyCode, view);
            }

            return consumed;
        }

        /**
         * Remove an item from this folder.
         * 
         * @param item
         */
        public void remove(ListItem item) {
            // This drops the item from the folder's list and its count only. The row stays in the
            // view's rows.
            items.removeElement(item);
        }

        public void removeAllItems() {
            items.removeAllElements();
        }

        /**
         * Toggles the folder open or closed.
         */
        public boolean select() {
            setOpen(!open);
            Application.repaint();
            return true;
        }

        public void setOpen(boolean open) {
            this.open = open;

            if (open)
                img = openImg;
            else
                img = closedImg;
            // Direct children are shown or hidden. Deeper descendants are shown only while every
            // folder above them is open.
            showItems(open);
        }

        private void showItems(boolean show) {
            for (int i = 0; i < items.size(); i++) {
                ListItem child = (ListItem) items.elementAt(i);
                child.setVisible(show);
                if (child instanceof FolderItem)
                    ((FolderItem) child).showItems(show && ((FolderItem) child).open);
            }
        }

    }

    /**
     * The message shown when the list has no rows.
     */
    protected String emptyMessage;

    /**
     * The contents may be empty or <code>null</code>.
     */
    protected Vector rows;

    /**
     * Indicates if the widget wraps the cursor navigation. This defaults to
     * <code>true</code>.
     */
    protected boolean wrapCursor;

    /**
     * The background color.
     */
    public int bgColor = StyleSheet.ColorBackground;

    /**
     * The background color when the row is highlighted.
     */
    public int highlightBgColor = StyleSheet.ColorMenuBackgroundActive;

    /**
     * Highlight header background color.
     */
    public int headerBgColor = StyleSheet.ColorMenuHeader;

    /**
     * Highlight header border color.
     */
    public int headerBorderColor = StyleSheet.ColorMenuHeaderBorder;

    /**
     * The font when the row is highlighted.
     */
    public
    CustomFont itemOnFont = StyleSheet.FontHighlight;

    /**
     * Field initializers run in declaration order, so itemOnFont must stay declared above this.
     * initialize() does not rebuild the bold fonts, so they keep the size taken at construction.
     */
    public
    CustomFont itemOnBoldFont = FontManager.getFont(CustomFont.FACE_PROPORTIONAL,
            CustomFont.STYLE_BOLD, itemOnFont.getSize(), itemOnFont
                    .getColor());

    /**
     * The font when the row is not highlighted.
     */
    public
    CustomFont itemOffFont = StyleSheet.FontDefault;

    /**
     * Takes its size from itemOffFont, which must be declared above it. Unlike itemOnBoldFont, the
     * colour comes from the style sheet's default font colour.
     */
    public
    CustomFont itemOffBoldFont = FontManager.getFont(CustomFont.FACE_PROPORTIONAL,
            CustomFont.STYLE_BOLD, itemOffFont.getSize(),
            StyleSheet.ColorFontDefault);

    /**
     * Indicate if a border line is drawn below each item.
     */
    public boolean listItemBorder = StyleSheet.BorderMenuItem;

    /**
     * Set the border color to use. Defaults to preference setting.
     */
    public int borderColor = StyleSheet.ColorMenuBorder;

    /**
     * The row that is highlighted. `-1' is not highlighted.
     */
    protected int selectedIndex = DEFAULT_UNSELECTED_INDEX;

    /**
     * The margin around the list.
     */
    protected int margin = StyleSheet.MarginMenu;

    /**
     * The padding between columns that represent each row.
     */
    protected int colPad = StyleSheet.MarginMenuItemCol;

    /**
     * The padding around the row components (left, top, right, bottom).
     * rowPad*2 is the space between the items.
     */
    protected int rowPad;

    protected boolean pureTouchScreenHandset;

    /**
     * Indicate if a new layout is needed.
     */
    protected boolean doLayout = true;

    /**
     * Constructs a list with default configuration values from the style
     * sheet.
     */
    public TreeView() {
        super(false, true);
        border = StyleSheet.BorderMenu;
        rows = new Vector();
        wrapCursor = DEFAULT_WRAP_BEHAVIOR;

        if (Application.getPlatformProvider().supportsTouchEvents()) {
            // Touch handsets get larger rows for finger targets. Example: a 12-pixel font gives
            // 42-pixel rows here and 18-pixel rows otherwise.
            rowPad = 15;
        } else {
            rowPad = 3;
        }

        pureTouchScreenHandset = ConfigurationManager.getPureTouchHandset();
    }

    /**
     * Navigate the list in a {@code PointerEvent} or {@code KeyEvent}.
     * 
     * @param offset
     *            The number of spaces to move the value of the cursor. This has
     *            to be +1 or -1 or this will throw an
     *            {@link IllegalArgumentException}.
     * 
     * @return <code>false</code> when the list is empty, <code>true</code>
     *         otherwise.
     */
    private boolean moveSelection(final int offset) {
        if ((offset != 1) && (offset != -1)) {
            throw new IllegalArgumentException("Only 1 and -1 are allowed as "
                    + "inputs to the TreeView.moveSelection method.");
        }

        if (rows.size() == 0) {
            return false;
        }
        boolean needToFind = true;
        int currInd = selectedIndex;
        int steps = 0;

        while (needToFind) {
            currInd += offset;
            // Wrap example: with 5 rows, selected index 4 and offset +1, the index becomes 0. With
            // selected index 0 and offset -1, it becomes 4.
            if (wrapCursor) {
                if (currInd >= rows.size()) {
                    currInd = 0;
                } else if (currInd < 0) {
                    currInd = rows.size() - 1;
                }

            } else if (currInd < 0 || currInd >= rows.size()) {
                // Without wrapping, running off either end leaves the selection where it was, yet
                // still reports true.
                return true;
            }
            ListItem i = (ListItem) rows.elementAt(currInd);
            // Hidden rows (children of closed folders) and rows that cannot be selected are
            // stepped over, not selected.
            if (i.isVisible() && i.isSelectable()) {
                needToFind = false;
            }

            // Coming back to the starting row ends the search with the selection unchanged.
            // Without this check the loop would circle forever when no other row is visible and
            // selectable, or when nothing is selected and every row has been tried.
            if (currInd == selectedIndex || ++steps > rows.size()) {
                return true;
            }
        }
        setSelectedIndex(currInd);
        return true;
    }

    /**
     * Centers the TreeView at the current selected row
     */
    private void setupYOffset() {
        // Center the screen at the pointerPressed region.
        int lookupPixelCount = 0;
        // stay safe
        if (selectedIndex >= 0 && selectedIndex < rows.size()) {
            for (int i = 0; i < selectedIndex; i++) {
                lookupPixelCount += getRowHeight(i);
            }

            // The target is the top of the selected row plus half its height, and hidden rows
            // count as 0. Example: heights 30, hidden, 30 with index 2 selected gives 30 + 0 + 15
            // = 45.
            lookupPixelCount += getRowHeight(selectedIndex) / 2;
        }
        // With no valid selection the count stays 0 and the list is centred at its top.
        centerAtYPosition(lookupPixelCount);
    }

    /**
     * Add an item to this list.
     * 
     * @param item
     */
    public void append(ListItem item) {
        rows.addElement(item);
    }

    /**
     * Indicates if the list contains an item.
     * 
     * @param item
     * 
     * @return Found or (not found).
     */
    public boolean contains(ListItem item) {
        return rows.contains(item);
    }

    /**
     * Move down one Item, following a down key event or otherwise.
     */
    public boolean downAction() {
        return moveSelection(1);
    }

    /**
     * Look up an Item by index.
     * 
     * @param index
     * 
     * @return The item at that index, if bounds are correct. Otherwise
     *         <code>null</code>.
     */
    public ListItem getItemAt(int index) {
        if (index >= 0 && index < rows.size()) {
            return (ListItem) rows.elementAt(index);
        } else {
            return null;
        }
    }

    /**
     * Iterates through the Items in this list to calculate the height.
     * 
     * @return The height, including the margin above and below the list.
     */
    public int getListHeight() {
        // Margins above and below are included. Hidden rows add nothing.
        int height = margin * 2;
        for (int i = 0; i < rows.size(); i++) {
            height += getRowHeight(i);
        }
        return height;
    }

    /**
     * Gets the height of the row @index. Item must be visible or the result is
     * 0.
     * 
     * @param index
     * @return The height of the item.
     */
    public int getRowHeight(int index) {
        // An invalid index fails in Vector.elementAt and is not turned into 0.
        ListItem li = (ListItem) rows.elementAt(index);
        return li.isVisible() ? li.getHeight() : 0;
    }

    public Vector getRows() {
        return rows;
    }

    /**
     * Returns the selected index.
     * 
     * @return On success, the index of the selected item. Do not confuse this
     *         with the y-position of the item.
     */
    public int getSelectedIndex() {
        // A stored index that is out of range, for example after rows were removed, is reported as
        // unselected.
        if (selectedIndex >= 0 && selectedIndex < rows.size()) {
            return selectedIndex;
        }
        return DEFAULT_UNSELECTED_INDEX;
    }

    /**
     * Access the currently selected {@link ListItem}.
     * 
     * @return The selected item, or <code>null</code> when none is selected.
     */
    public ListItem getSelectedItem() {
        if (selectedIndex >= 0 && selectedIndex < rows.size()) {
            return (ListItem) rows.elementAt(selectedIndex);
        }

        return null;
    }

    /**
     * Invokes {@link Vector#size()} on the internal {@link Vector} of this
     * TreeView.
     * 
     * @return The results of the method.
     */
    public int getSize() {
        return rows.size();
    }

    /**
     * Returns the index of the list item.
     * 
     * @param item
     * 
     * @return &gt;=0 if found, -1 if not found.
     */
    public int indexOf(ListItem item) {
        return rows.indexOf(item);
    }

    /**
     * Used to reinitialize the list with the current style sheet values. This
     * clears all rows and does not generate an event.
     * 
     * @param orientation
     *            Not used.
     * @param doCentering
     *            Not used.
     */
    protected void initialize(int orientation, boolean doCentering) {
        // Resetting drops all rows and the selection without notifying anyone.
        rows = null;
        // Background and foreground colors.
        bgColor = StyleSheet.ColorBackground;
        highlightBgColor = StyleSheet.ColorMenuBackgroundActive;

        // Fonts.
        itemOnFont = StyleSheet.FontHighlight;
        itemOffFont = StyleSheet.FontDefault;

        // Border

        listItemBorder = StyleSheet.BorderMenuItem;
        borderColor = StyleSheet.ColorMenuBorder;
        // State
        selectedIndex = DEFAULT_UNSELECTED_INDEX;
        margin = StyleSheet.MarginMenu;
        colPad = StyleSheet.MarginMenuItemCol;
        if (Application.getPlatformProvider().supportsTouchEvents()) {
            rowPad = 15;
        } else {
            rowPad = 3;
        }

        doLayout = true;

        // A new empty Vector replaces the old one, so callers still holding the result of getRows
        // no longer see this list's contents.
        rows = new Vector();
        wrapCursor = DEFAULT_WRAP_BEHAVIOR;

        // Center the screen at the pointerPressed region.
        setupYOffset();
    }

    /**
     * Inserts the item so it is rendered at this location.
     * 
     * @param item
     * @param index
     */
    public void insert(ListItem item, int index) {
        rows.insertElementAt(item, index);
    }

    /**
     * Called on select key events and pointer activation.
     * 
     * @return <code>true</code> if handled, <code>false</code> otherwise.
     */
    public boolean itemSelected() {
        ListItem item = getSelectedItem();
        if (item != null) {
            return item.select();
        }

        return false;
    }

    private int width = 0;
    private double multiplier = Application.getPlatformProvider()
            .getHeightMultiplier();

    /**
     * Sets the height multiplier.
     * 
     * @param newMultiplier
     *            the multiplier
     */
    public void setMultiplier(final double newMultiplier) {
        multiplier = newMultiplier;
    }

    /**
     * Update contents based on orientation and/or canvas-sizing.
     * 
     * @param graphics
     *            Used for some of the painting.
     * @param x
     *            top-left
     * @param y
     *            top-left
     * @param width
     *            available canvas width
     * @param height
     *            available canvas height
     * @return The size that was layed out, may exceed canvas width/height.
     */
    public LayoutInfo paint(GraphicsWrapper graphics, int x, int y, int width,
            int height) {
        if (doLayout || this.width != width) {
            // On a fresh layout or a width change the container is painted twice. The first pass
            // lays out the rows and refreshes every touch region so that setupYOffset can measure
            // them. The second pass paints with the new offset.
            super.paint(graphics, x, y, width, height);
            setupYOffset();
        }
        // Stores the painted width so a later width change forces a fresh layout.
        doLayout = false;
        this.width = width;
        return super.paint(graphics, x, y, width, height);
    }

    /**
     * Remove an item from this list.
     * 
     * @param item
     */
    public void remove(ListItem item) {
        rows.removeElement(item);
    }

    /**
     * Remove all items.
     */
    public void removeAll() {
        rows.removeAllElements();
    }

    /**
     * Remove the item at the given index.
     * 
     * @param index
     */
    public void removeItemAt(int index) {
        rows.removeElementAt(index);
    }

    /**
     * Paints the background and the visible items, and lays out their touch
     * regions.
     */
    public LayoutInfo scrollPaint(GraphicsWrapper graphics, int x, int y,
            int width, int height) {
        int beginX;
        int beginY;
        beginX = x + margin;
        beginY = y;

        // Canvas, top-left and size, background color.
        graphics.setColor(bgColor);
        graphics.fillRect(x, y, width, height);

        // Without touch support a row is always highlighted for key navigation, so row 0 is picked
        // when nothing is selected. This also sets index 0 on an empty list, which getSelectedItem
        // then reports as null.
        if (selectedIndex == DEFAULT_UNSELECTED_INDEX
                && (!Application.getPlatformProvider().supportsTouchEvents())) {
            setSelectedIndex(0);
        }

        for (int i = 0; i < rows.size(); i++) {
            ListItem item = (ListItem) rows.elementAt(i);
            if (item.isVisible()) {
                // Items lay themselves out here, which also refreshes their touch regions. Hidden
                // rows take no space and keep their old region.
                LayoutInfo info = item.paint(graphics, beginX, beginY, width,
                        -1);
                beginY += info.getHeight();
                if (listItemBorder) {
                    // Must redo the border color, in case the item leaves it
                    // changed.

                    graphics.setColor(borderColor);
                    // The border spans from the list's left edge (beginX minus margin) across the
                    // row.
                    graphics.drawLine(beginX - margin, beginY, beginX + width, beginY);
                }
            }
        }
        
        // The empty message is only drawn for a list with no rows, not for one whose rows are all
        // hidden.
        if (rows.size() == 0 && emptyMessage != null) {
            TextUtil.writeTextSafely(graphics, beginX, beginY + margin, width, height, itemOffFont, emptyMessage);
        }

        // When returning the layout, use the top-left of the canvas.
        return new LayoutInfo(y, x, width, beginY - y);
    }

    /**
     * Activates the already selected item under the pointer.
     */
    public boolean scrollPointerActivated(int x, int y) {
        for (int i = 0; i < rows.size(); i++) {
            ListItem item = (ListItem) rows.elementAt(i);
            if (item.isVisible()) {
                if (item.isSelectable()) {
                    if (item.region.contains(x, y)) {
                        // A row is only activated when it was already selected by an earlier
                        // press, so a tap needs two steps: press to select, then activate.
                        if (item.isSelected()) {
                            itemSelected();
                            return true;
                        }
                    }
                }
            }
        }
        // Not consumed.
        return false;
    }

    /**
     * Ignored.
     * 
     * @param globalX
     * @param globalY
     */
    public boolean scrollPointerDragged(int globalX, int globalY) {
        return false;
    }

    /**
     * Use the {@link TouchRegion} to place the pointer.
     * 
     * @param globalX
     * @param globalY
     */
    public boolean scrollPointerPressed(int globalX, int globalY) {
        for (int i = 0; i < rows.size(); i++) {
            ListItem item = (ListItem) rows.elementAt(i);
            if (item.isVisible()) {
                if (item.isSelectable()) {
                    if (item.region.contains(globalX, globalY)) {
                        // The first tap only selects the row, and passes true so the list is not
                        // re-centred under the finger. A second tap on the row, now selected, is
                        // handled by scrollPointerActivated.
                        setSelectedIndex(i, true);
                        Application.repaint();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * No-op.
     * 
     * @param globalX
     * @param globalY
     */
    public boolean scrollPointerReleased(int globalX, int globalY) {
        return false;
    }

    /**
     * Change the padding between the items, the horizontal padding.
     * 
     * @param colPad
     */
    public void setColumnPadding(int colPad) {
        this.colPad = colPad;
    }

    /**
     * Change the offset of the items 
     * @param margin
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }
    
    

    /**
     * Set the row to an array of objects. This replaces the item rather than
     * updating its contents.
     * 
     * @param row
     * @param expecting
     *            Object[] with [0] as an {@link ImageWrapper} and [1] as a
     *            {@link String}.
     */
    public void setRowContents(int row, Object[] expecting) {
        ListItem item = new ListItem(null, (String) expecting[1]);
        item.setImg((ImageWrapper) expecting[0]);
        rows.setElementAt(item, row);
    }

    /**
     * Change the padding between the items, the vertical padding.
     * 
     * @param rowPad
     */
    public void setRowPadding(int rowPad) {
        this.rowPad = rowPad;
    }

    public void setSelectedIndex(final int newSelectedIndex) {
        setSelectedIndex(newSelectedIndex, false);
    }

    /**
     * Set the highlighted row. <code>-1</code> is not highlighted.
     * 
     * @param newSelectedIndex
     * @param skipVerticalRecalculation
     *            If <code>true</code>, the list is not re-centered.
     */
    public void setSelectedIndex(
            final int newSelectedIndex, 
            boolean skipVerticalRecalculation) {
        // The old row is cleared before the new index is stored, so at most one row carries the
        // selected flag.
        ListItem current = getSelectedItem();
        if (current != null) {
            current.setSelected(false);
        }

        // The index is not range-checked. An out-of-range value flags no row, and getSelectedIndex
        // reports it as -1.
        selectedIndex = newSelectedIndex;
        current = getSelectedItem();
        if (current != null) {
            current.setSelected(true);
        }
        
        // Re-centres the list on the new row unless the caller asks to keep the current scroll
        // position.
        if (!skipVerticalRecalculation) {
            setupYOffset();
        }
    }

    /**
     * Move up one Item, following an up key event or otherwise.
     */
    public boolean upAction() {
        return moveSelection(-1);
    }

    public boolean widgetKeyPressed(int keyCode) {
        boolean consumed = false;
        // Special Selectable overrides.
        ListItem item = getSelectedItem();
        // UP and DOWN are always consumed, even when the selection cannot move.
        if (keyCode == Keys.KEY_CODE_UP.keyCode) {
            // Try up selectable.
            consumed = true;
            upAction();
            Application.repaint();
        } else if (keyCode == Keys.KEY_CODE_DOWN.keyCode) {
            // Try down selectable.
            consumed = true;
            downAction();
            Application.repaint();
        } else if (keyCode == Keys.KEY_CODE_SELECT.keyCode) {
            // Operation select.
            consumed = itemSelected();
        }
        // The item is read before any movement, so keys not handled here (such as LEFT) go to the
        // row that was selected when the key arrived.
        if (!consumed && item != null) {
            consumed = item.keyPressed(keyCode, this);
        }
        return consumed;
    }

    public boolean widgetKeyReleased(int keycode) {
        return false;
    }

    public boolean widgetKeyRepeated(int keycode) {
        // Held keys repeat the pressed action, so holding UP or DOWN keeps scrolling.
        return widgetKeyPressed(keycode);
    }
}

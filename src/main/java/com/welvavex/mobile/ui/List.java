/*
 * A scrollable, multi-column list widget. Each row is stored across five index-aligned vectors:
 * cells, identifier, visibility, touch region and a skip flag. Every append, insert and remove
 * touches all five vectors together. Up and down actions move selectedIndex past hidden and
 * skipped rows, then re-center the scroll position through setupYOffset. paint runs a layout pass
 * when doLayout is set or the width changes. scrollPaint then sizes the columns, fills each row's
 * background by state, draws the cells and records each row's on-screen TouchRegion for later
 * lookup through getItemRegion.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.widgets.ScrollContainer;
import com.welvavex.mobile.ui.widgets.ScrollableWidget;
import com.welvavex.mobile.util.ImageUtil;
import com.welvavex.mobile.util.TextUtil;

import java.util.Vector;

/**
 * A list of items with optional columns
 */
public class List extends ScrollContainer implements ScrollableWidget {

    /**
     * Read by both the constructor and initialize, so changing it only affects lists built or
     * re-initialized afterwards.
     */
    public static boolean DEFAULT_WRAP_BEHAVIOR = true;
    /**
     * Also the value remove produces when the last row goes away, since rows.size() - 1 is then
     * -1.
     */
    public static final int DEFAULT_UNSELECTED_INDEX = -1;

    public int bgColor = StyleSheet.ColorMenuBackground;
    public int skippedBgColor = StyleSheet.ColorMenuBackgroundSkipped;
    public int highlightBgColor = StyleSheet.ColorMenuBackgroundActive;
    public int headerBgColor = StyleSheet.ColorMenuHeader;
    public int headerBorderColor = StyleSheet.ColorMenuHeaderBorder;
    public CustomFont headerFont = StyleSheet.FontDefault;
    public CustomFont itemOnFont = StyleSheet.FontHighlight;
    public CustomFont itemOffFont = StyleSheet.FontDefault;
    public CustomFont itemSkippedFont = StyleSheet.FontDefault;
    public boolean listItemBorder = StyleSheet.BorderMenuItem;
    protected boolean center = false;
    public int borderColor = StyleSheet.ColorMenuBorder;
    /**
     * Determines how quickly the selection bar covers a gap in the vertical
     * distance between two selected rows on a drag for touch screens.
     */
    protected int dragSpan = 2;
    /**
     * The height of the header
     */
    protected int headerHeight = 0;
    /**
     * Tracks which item facing the user is currently selected
     */
    protected int selectedIndex = DEFAULT_UNSELECTED_INDEX;
    /**
     * The margin arround the inside of the list
     */
    protected int margin = StyleSheet.MarginMenu;
    /**
     * The padding between each item in the list
     */
    protected int rowPad = StyleSheet.MarginMenuItem;
    /**
     * The padding between to collumns in the list
     */
    protected int colPad = StyleSheet.MarginMenuItemCol;
    protected boolean allowInitialPaint = true;
    /**
     * Whether or not the background of the current row should be highlighted.
     */
    protected boolean allowBackgroundHighlight = true;
    /**
     * Whether the layout has to be recomputed on the next paint
     */
    protected boolean doLayout = true;
    /**
     * The calculated width
     */
    private int width = 0;
    /**
     * When true, the header row takes headerHeight plus one pixel for its bottom line, both in
     * scrollPaint and in getListHeight.
     */
    private boolean showHeader;
    protected int columnCount;
    /**
     * Header titles, painted through the same drawRow path as item rows; each title starts as an
     * empty string.
     */
    private String[] colName;
    /**
     * The order in which column widths are computed. Unless the layout is
     * grouped, the last column in this order gets the remaining width.
     */
    protected int[] colPriority;
    /**
     * The rows of the list containing an array of objects. These objects may
     * be Strings, images or widgets.
     */
    protected Vector rows;
    /**
     * Parallel to rows: the object at index i identifies row i and is what getSelectedIdentifier
     * returns.
     */
    private Vector identifiers;
    /**
     * A vector containing booleans indicating whether or not the item facing
     * the row is visible.
     */
    protected Vector visibility;
    /**
     * A vector containing the regions to all of the items in a list
     */
    protected Vector itemRegions;
    /**
     * Parallel to rows: TRUE marks a row that selection moves over and that is painted with the
     * skipped colours and font.
     */
    private Vector selectionSkipped;
    /**
     * Whether or no the selection wraps around at the edges.
     */
    protected boolean wrapCursor;
    /**
     * Scales the heights of image and text cells in getCellHeight, and so every row height. Widget
     * cells are not scaled.
     */
    private double multiplier = Application.getPlatformProvider().getHeightMultiplier();
    /**
     * When false, up and down stop at the list edges and return false instead of wrapping or
     * staying put.
     */
    protected boolean handleWrap = true;

    public List( int columnCount,
            boolean showHeader ) {
        // The two flags go to ScrollContainer, whose constructor is not shown here; the list
        // scrolls through its setupYOffset and scrollPaint overrides.
        super( false, true );
        this.showHeader = showHeader;
        border = StyleSheet.BorderMenu;
        this.columnCount = columnCount;
        colName = new String[ columnCount ];
        // Identity priority: column i is measured i-th, so by default the last column takes
        // whatever width is left.
        colPriority = new int[ columnCount ];

        for ( int i = 0; i < columnCount; i++ ) {
            colName[ i ] = "";
            colPriority[ i ] = i;
        }

        rows = new Vector();
        identifiers = new Vector();
        visibility = new Vector();
        itemRegions = new Vector();
        selectionSkipped = new Vector();
        wrapCursor = DEFAULT_WRAP_BEHAVIOR;

        if ( showHeader == true ) {
            // Font height plus padding above and below. scrollPaint recomputes the same value for
            // drawing and adds one pixel for the border line.
            headerHeight = ( headerFont.getHeight() + ( rowPad * 2 ) );
        }
    }

    /**
     * Single-column row whose text also serves as its identifier, so contains and
     * getItemByIdentifier find it by its string.
     */
    public int append( String text ) {
        return append( new Object[] { text }, text );
    }

    public int append( String text, ImageWrapper icon ) {
        // Icon goes in column 0 and text in column 1; the text is the identifier.
        return append( new Object[] { icon, text }, text );
    }

    public int append( String text, String iconName ) {
        return append( text, ImageUtil.getCacheImage( iconName ) );
    }

    public int append( Object[] row, Object ID ) {
        return append( row, ID, true );
    }

    /**
     * Returns the new row's index. The auto-select setting is read on every call, so turning it on
     * later only affects rows appended from then on.
     */
    public synchronized int append( Object[] row, Object ID, boolean visible ) {
        // If autoselect feature turned on, set the selected index to 0
        if ( rows.size() == 0 && ((Boolean) ConfigurationManager.autoSelect.get()).booleanValue() ) {
            // The first row appended to an empty list becomes selected when auto-select is on.
            selectedIndex = 0;
        } else if ( rows.size() == 1 && selectedIndex == DEFAULT_UNSELECTED_INDEX && isSelectable( 0 ) == false && ((Boolean) ConfigurationManager.autoSelect.get()).booleanValue() ) {
            // The first row is skipped, so the row appended now is selected
            selectedIndex = 1;
        }

        // All five vectors must grow together; index-based getters such as isVisible and
        // getItemRegion assume they stay the same length.
        rows.addElement( row );
        identifiers.addElement( ID );
        visibility.addElement( new Boolean( visible ) );
        itemRegions.addElement( new TouchRegion() );
        selectionSkipped.addElement( new Boolean( false ) );
        return rows.size() - 1;
    }

    /**
     * Like the three-argument append, but the row can be marked as skipped from the start. A
     * skipped first row is not auto-selected, and the next append then selects index 1.
     */
    public synchronized int append( Object[] row, Object ID, boolean visible, boolean skip ) {
        // If autoselect feature turned on, select the first item, or the second
        // one when the first is skipped
        if ( rows.size() == 0 && ((Boolean) ConfigurationManager.autoSelect.get()).booleanValue() ) {
            if ( skip == false ) {
                selectedIndex = 0;
            }
        } else if ( rows.size() == 1 && selectedIndex == DEFAULT_UNSELECTED_INDEX && isSelectable( 0 ) == false && ((Boolean) ConfigurationManager.autoSelect.get()).booleanValue() ) {
            // The first row is skipped, so the row appended now is selected
            selectedIndex = 1;
        }

        rows.addElement( row );
        identifiers.addElement( ID );
        visibility.addElement( new Boolean( visible ) );
        itemRegions.addElement( new TouchRegion() );
        selectionSkipped.addElement( new Boolean( skip ) );
        return rows.size() - 1;
    }

    public void centerItems( boolean c ) {
        center = c;
    }

    public boolean contains( Object ID ) {
        // Matches by equals, like the other identifier lookups.
        return identifiers.contains( ID );
    }

    @Override
    public boolean downAction() {
        // With nothing visible and selectable, the loop below would never find a row to stop on,
        // so return before touching selectedIndex.
        if ( rows.size() == 0 || hasSelectableRow() == false ) {
            return false;
        }

        int startIndex = 0;

        // The selection is kept as the fallback position for the non-wrapping case. An unselected
        // or out-of-range index falls back to 0.
        if ( selectedIndex != DEFAULT_UNSELECTED_INDEX && selectedIndex < rows.size() ) {
            startIndex = selectedIndex;
        } else {
            startIndex = 0;
        }

        // Advance at least once, then keep going while the row is hidden or skipped. For example,
        // from row 1 with row 2 skipped and row 3 visible, the loop ends on row 3.
        do {
            selectedIndex++;

            if ( selectedIndex >= rows.size() ) {
                if ( handleWrap == false ) {
                    // Past the end without wrap handling, the list becomes unselected and reports
                    // that it did not move.
                    selectedIndex = DEFAULT_UNSELECTED_INDEX;
                    return false;
                } else if ( wrapCursor == true ) {
                    selectedIndex = 0;
                } else {
                    // Non-wrapping cursor: the selection goes back to where it started, so the
                    // move is a no-op that still returns true.
                    selectedIndex = startIndex;
                }
            }
        } while ( ( ( Boolean ) visibility.elementAt( selectedIndex ) ).booleanValue() == false || ( ( Boolean ) selectionSkipped.elementAt( selectedIndex ) ).booleanValue() );

        // Scrolls so the newly selected row sits near the center of the viewport.
        setupYOffset();

        return true;
    }

    /**
     * Draws one cell by type. Images are drawn as is and widgets paint themselves in the cell box.
     * Anything else is drawn as text, cut down to colWidth by TextUtil; PopupMenu cells show their
     * menu label.
     */
    protected void drawCell( GraphicsWrapper g,
            int x,
            int y,
            Object cell,
            int colWidth,
            int rowHeight,
            CustomFont font ) {
        if ( cell instanceof ImageWrapper ) {
            g.drawImage( ( ImageWrapper ) cell, x, y, 20 );
        } else if ( cell instanceof Widget ) {
            ( ( Widget ) cell ).paint( g, x, y, colWidth, rowHeight );
        } else {
            String label = null;

            if ( cell instanceof PopupMenu ) {
                label = ( ( PopupMenu ) cell ).getMenuLabel();
            } else {
                label = cell.toString();
            }

            label = TextUtil.getStringThatFits( label, font, colWidth );
            font.drawString( g, label, x, y, 20 );

            if ( cell instanceof PopupMenu ) {
            }
        }
    }

    protected void drawRow( GraphicsWrapper g,
            int x,
            int y,
            int row,
            int[] colWidths,
            int rowHeight,
            CustomFont font ) {
        // Looks the row up by index and draws it through the array-based overload.
        drawRow( g, x, y, ( Object[] ) rows.elementAt( row ), colWidths, rowHeight, font );
    }

    // Hook for subclasses that need the row's visible position or its selection state.
    protected void drawRow( GraphicsWrapper g,
            int x,
            int y,
            int row,
            int[] colWidths,
            int rowHeight,
            CustomFont font,
            int visibleRow,
            boolean drawSelectedIndex ) {
        drawRow( g, x, y, row, colWidths, rowHeight, font );
    }

    /**
     * Walks the columns left to right; cells missing from a short row array are left blank, but
     * their column width and padding still advance x.
     */
    protected void drawRow( GraphicsWrapper g,
            int x,
            int y,
            Object[] r,
            int[] colWidths,
            int rowHeight,
            CustomFont font ) {
        for ( int col = 0; col < columnCount; col++ ) {
            int colWidth = colWidths[ col ];
            Object cell = null;

            if ( r.length > col ) {
                cell = r[ col ];
            }

            // Each cell is centered on its own height, so an icon and a text cell in one row line
            // up on the row's midline.
            int cellHeight = getCellHeight( cell, font );

            // Center the cell vertically in the row
            int halfFontHeight = rowHeight / 2;
            int halfIconHeight = cellHeight / 2;
            // Compute so that img center is at midpoint
            int topY = y + ( halfFontHeight - halfIconHeight );

            if ( cell != null ) {
                drawCell( g, x, topY, cell, colWidth, rowHeight, font );
            }

            // colPad is added after every column, including the last; scrollPaint subtracts colPad
            // * columnCount for this reason.
            x += colPad + colWidth;
        }
    }

    /**
     * Moves a selection that has become hidden or skipped to the nearest usable row, preferring
     * rows above it. If none exists, the index is left as it was.
     */
    protected void fixSelectedIndex() {
        if ( selectedIndex != DEFAULT_UNSELECTED_INDEX && ( isVisible( selectedIndex ) == false || isSelectable( selectedIndex ) == false ) ) {
            // First search up starting at the previous selected index.
            for ( int i = selectedIndex - 1; i >= 0; i-- ) {
                if ( isVisible( i ) && isSelectable( i ) ) {
                    // Goes through setSelectedIndex rather than the field, so a subclass override
                    // of that setter sees the change.
                    setSelectedIndex( i );
                    return;
                }
            }

            // There were no visible selectable items above the selected index.
            // Now look down for the first visible selectable item.
            for ( int i = selectedIndex + 1; i < rows.size(); i++ ) {
                if ( isVisible( i ) && isSelectable( i ) ) {
                    setSelectedIndex( i );
                    return;
                }
            }

            // We got to the bottom of the list and there is still no
            // visible selectable item. Just leave the selected index at the same
            // index.
        }
    }

    /**
     * Returns null for columns beyond the row's array length, which the height and width measures
     * treat as zero size.
     */
    protected Object getCell( int r,
            int col ) {
        Object[] row = ( Object[] ) rows.elementAt( r );

        if ( row.length <= col ) {
            return null;
        }

        return row[ col ];
    }

    protected int getCellHeight( int row,
            int col,
            CustomFont font ) {
        return getCellHeight( getCell( row, col ), font );
    }

    /**
     * Text height comes from the font alone, not the cell's content. Widgets are measured by
     * painting them onto a NullGraphicsWrapper inside a 10000 by 10000 box and reading the
     * LayoutInfo height.
     */
    protected int getCellHeight( Object cell,
            CustomFont font ) {
        if ( cell == null ) {
            return 0;
        } else if ( cell instanceof ImageWrapper ) {
            return ( int ) ( ( ( ImageWrapper ) cell ).getHeight() * multiplier );
        } else if ( cell instanceof Widget ) {
            // This isn't the surefire way but it should work in most cases...
            LayoutInfo height = ( ( Widget ) cell ).paint( new NullGraphicsWrapper(), 0, 0, 10000, 10000 );
            return height.getHeight();
        } else {
            int textHeight = font.getHeight();

            return ( int ) ( textHeight * multiplier );
        }
    }

    protected int getCellWidth( int row,
            int col,
            CustomFont font,
            int maxWidth ) {
        return getCellWidth( getCell( row, col ), font, maxWidth );
    }

    /**
     * Images report their natural width. Widgets are measured by a no-op paint limited to
     * maxWidth. PopupMenus are measured by their label, and other objects by toString.
     */
    protected int getCellWidth( Object cell,
            CustomFont font,
            int maxWidth ) {
        if ( cell == null ) {
            return 0;
        } else if ( cell instanceof ImageWrapper ) {
            return ( ( ImageWrapper ) cell ).getWidth();
        } else if ( cell instanceof PopupMenu ) {
            return font.stringWidth( ( ( PopupMenu ) cell ).getMenuLabel() );
        } else if ( cell instanceof Widget ) {
            // This isn't the surefire way but it should work in most cases...
            LayoutInfo width = ( ( Widget ) cell ).paint( new NullGraphicsWrapper(), 0, 0, maxWidth, 10000 );
            return width.getWidth();
        } else {
            return font.stringWidth( cell.toString() );
        }
    }

    /**
     * Widest cell in one column, header included. With maxWidthofNonSkipped set, only selectable
     * rows count. Items are measured with itemSkippedFont regardless of their state.
     */
    protected int getColumnWidth( int col,
            int maxWidth,
            boolean maxWidthofNonSkipped ) {
        int result = 0;

        if ( showHeader == true ) {
            result = getCellWidth( colName[ col ], headerFont, maxWidth );
        }

        for ( int i = 0; i < rows.size(); i++ ) {
            if ( ( maxWidthofNonSkipped == true && isSelectable( i ) ) || maxWidthofNonSkipped == false ) {
                result = Math.max( result, getCellWidth( i, col, itemSkippedFont, maxWidth ) );
            }
        }

        // Cap at specified allowed max width for this cell
        return Math.min( result, maxWidth );
    }

    /**
     * Columns are sized in colPriority order, each from the width still left. Ungrouped, the last
     * column in priority takes all remaining width. For example, 200 available and measured 40 and
     * 60 give widths 40, 60 and 100. Grouped, every column keeps its measured width, capped by
     * what is left.
     */
    protected int[] getColumnWidths( int availableWidth,
            boolean getGroupedLayout,
            boolean maxWidthofNonSkipped ) {
        int[] cw = new int[ columnCount ];

        for ( int i = 0; i < columnCount; i++ ) {
            if ( ( i < columnCount - 1 || getGroupedLayout == true ) ) {
                cw[ colPriority[ i ] ] = getColumnWidth( colPriority[ i ], availableWidth, maxWidthofNonSkipped );
            } else {
                // The remainder can be zero or negative if earlier columns used it all up.
                cw[ colPriority[ i ] ] = availableWidth;
            }

            // The width is subtracted even in the grouped case, so later columns are capped by
            // what is left rather than by the full width.
            availableWidth -= cw[ colPriority[ i ] ];
        }

        return cw;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public Object getIdentifier( int index ) {
        return identifiers.elementAt( index );
    }

    public int getIndexOfIndentifier( Object identifier ) {
        return identifiers.indexOf( identifier );
    }

    public Object[] getItem( int index ) {
        return ( Object[] ) rows.elementAt( index );
    }

    /**
     * Returns the row's cell array for the first identifier that equals the argument, or null if
     * none does.
     */
    public Object getItemByIdentifier( Object identifier ) {
        Object result = null;
        int index = 0;

        while ( index < identifiers.size() && result == null ) {
            if ( identifiers.elementAt( index ).equals( identifier ) ) {
                result = getItem( index );
            }

            index++;
        }

        return result;
    }

    public TouchRegion getItemRegion( int index ) {
        return ( TouchRegion ) itemRegions.elementAt( index );
    }

    /**
     * Header height plus one pixel for the header line, plus the heights of visible rows only;
     * hidden rows take no space.
     */
    public int getListHeight() {
        int listHeight = 0;

        if ( showHeader == true ) {
            listHeight += ( headerFont.getHeight() + ( rowPad * 2 ) + 1 );
        }

        for ( int i = 0; i < rows.size(); i++ ) {
            if ( isVisible( i ) ) {
                listHeight += getRowHeight( i );
            }
        }

        return listHeight;
    }

    public Vector getRegions() {
        return itemRegions;
    }

    /**
     * Tallest cell, measured with itemOffFont, plus rowPad above and below. For example, cells of
     * 12 and 16 with rowPad 2 give 20. A negative row, such as an unselected index, gives 0.
     */
    public int getRowHeight( int row ) {
        if ( row < 0 ) {
            return 0;
        }

        int rowHeight = 0;

        for ( int i = 0; i < columnCount; i++ ) {
            rowHeight = Math.max( rowHeight, getCellHeight( row, i, itemOffFont ) );
        }

        return rowPad * 2 + rowHeight;
    }

    public Vector getRows() {
        return rows;
    }

    /**
     * Null when unselected or empty.
     */
    public Object getSelectedIdentifier() {
        if ( identifiers.size() > 0 && selectedIndex != DEFAULT_UNSELECTED_INDEX ) {
            return identifiers.elementAt( selectedIndex );
        } else {
            return null;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Object[] getSelectedItem() {
        if ( selectedIndex == DEFAULT_UNSELECTED_INDEX ) {
            return null;
        } else {
            return ( Object[] ) rows.elementAt( selectedIndex );
        }
    }

    public int getSelectedRowHeight() {
        // -1 only when the list is both empty and unselected. Any other unselected case reaches
        // getRowHeight(-1) and returns 0.
        if ( rows.size() == 0 && selectedIndex == DEFAULT_UNSELECTED_INDEX ) {
            return -1;
        }

        return getRowHeight( selectedIndex );
    }

    public int getSize() {
        return rows.size();
    }

    public Object getValue( int row,
            int col ) {
        // Unlike getCell, this does not guard against a column past the row's length.
        return ( ( Object[] ) rows.elementAt( row ) )[ col ];
    }

    public int getVisibleSize() {
        int count = 0;

        for ( int i = 0; i < rows.size(); i++ ) {
            if ( ( ( Boolean ) visibility.elementAt( i ) ).booleanValue() ) {
                count++;
            }
        }

        return count;
    }

    // This indicates ideally where the center of the current list
    // item is as an offset from the beginning of the list.
    @Override
    public int getYOffset() {
        if ( selectedIndex == DEFAULT_UNSELECTED_INDEX ) {
            return 0;
        } else {
            int y = 0;

            for ( int i = 0; i < selectedIndex; i++ ) {
                if ( ( ( Boolean ) visibility.elementAt( i ) ).booleanValue() ) {
                    y += getRowHeight( i );
                }
            }

            return y + ( getRowHeight( selectedIndex ) / 2 );
        }
    }

    /**
     * Rebuilds the list in place as if newly constructed, resetting most styles from StyleSheet
     * and re-centering the scroll offset.
     */
    protected void initialize( int columnCount,
            boolean showHeader ) {
        colName = null;
        colPriority = null;
        rows = null;
        identifiers = null;
        visibility = null;
        itemRegions = null;
        selectionSkipped = null;
        this.showHeader = showHeader;
        bgColor = StyleSheet.ColorMenuBackground;
        skippedBgColor = StyleSheet.ColorMenuBackgroundSkipped;
        highlightBgColor = StyleSheet.ColorMenuBackgroundActive;
        headerBgColor = StyleSheet.ColorMenuHeader;
        headerBorderColor = StyleSheet.ColorMenuHeaderBorder;
        headerFont = StyleSheet.FontDefault;
        listItemBorder = StyleSheet.BorderMenuItem;
        borderColor = StyleSheet.ColorMenuBorder;
        dragSpan = 2;
        selectedIndex = DEFAULT_UNSELECTED_INDEX;
        margin = StyleSheet.MarginMenu;
        colPad = StyleSheet.MarginMenuItemCol;
        rowPad = StyleSheet.MarginMenuItem;
        doLayout = true;
        this.columnCount = columnCount;
        colName = new String[ columnCount ];
        colPriority = new int[ columnCount ];

        for ( int i = 0; i < columnCount; i++ ) {
            colName[ i ] = "";
            colPriority[ i ] = i;
        }

        rows = new Vector();
        identifiers = new Vector();
        visibility = new Vector();
        itemRegions = new Vector();
        selectionSkipped = new Vector();
        wrapCursor = DEFAULT_WRAP_BEHAVIOR;

        setupYOffset();
    }

    /**
     * Inserting, like removing, leaves selectedIndex as is, so it then refers to whatever row sits
     * at that position. Removing only moves it back when it would point past the last row.
     */
    public void insert( int index,
            Object[] row,
            Object ID ) {
        insert( index, row, ID, true );
    }

    /**
     * A row inserted without a skip flag is selectable.
     */
    public void insert( int index,
            Object[] row,
            Object ID,
            boolean visible ) {
        rows.insertElementAt( row, index );
        identifiers.insertElementAt( ID, index );
        visibility.insertElementAt( new Boolean( visible ), index );
        itemRegions.insertElementAt( new TouchRegion(), index );
        selectionSkipped.insertElementAt( new Boolean( false ), index );
    }

    public void insert( int index,
            Object[] row,
            Object ID,
            boolean visible,
            boolean skip ) {
        insert( index, row, ID, visible );
        // The four-argument insert has already added a selectable entry at index; this overwrites
        // only its skip flag.
        selectionSkipped.setElementAt( new Boolean( skip ), index );
    }

    /**
     * True when the row is not marked as skipped; it does not look at visibility.
     */
    public boolean isSelectable( int i ) {
        return ( ( Boolean ) selectionSkipped.elementAt( i ) ).booleanValue() == false;
    }

    /**
     * Reset at the start of each paint and set by scrollPaint when the selected row falls inside
     * the drawn area. It tells whether the selection was on screen in the last paint.
     */
    private boolean selectedIndexIsHighlighted;

    public boolean isSelectedIndexHighlighted() {
        return selectedIndexIsHighlighted;
    }

    public boolean isVisible( int i ) {
        return ( ( Boolean ) visibility.elementAt( i ) ).booleanValue();
    }

    /**
     * Guard for the up and down loops: at least one row must be both visible and not skipped, or
     * those loops could not stop.
     */
    private boolean hasSelectableRow() {
        for ( int i = 0; i < rows.size(); i++ ) {
            if ( isVisible( i ) && isSelectable( i ) ) {
                return true;
            }
        }
        return false;
    }

    @Override
    public LayoutInfo paint( GraphicsWrapper g,
            int x,
            int y,
            int width,
            int height ) {
        // Set again by scrollPaint when the selected row gets drawn
        selectedIndexIsHighlighted = false;

        // First pass runs only on a fresh layout or width change so setupYOffset can center the
        // selection on up-to-date sizes. The second paint then draws with that offset.
        if ( doLayout == true || this.width != width ) {
            super.paint( g, x, y, width, height );
            setupYOffset();
        }

        doLayout = false;
        this.width = width;
        return super.paint( g, x, y, width, height );
    }

    public void remove( int index ) {
        rows.removeElementAt( index );
        identifiers.removeElementAt( index );
        visibility.removeElementAt( index );
        itemRegions.removeElementAt( index );
        selectionSkipped.removeElementAt( index );
        // Only a selection past the new end is moved. It is clamped to the last row and then moved
        // off a hidden or skipped row if needed. In an empty list it becomes -1, the unselected
        // value.
        if ( selectedIndex >= rows.size() ) {
            selectedIndex = rows.size() - 1;
            fixSelectedIndex();
        }
    }

    public void removeAll() {
        rows.removeAllElements();
        identifiers.removeAllElements();
        visibility.removeAllElements();
        itemRegions.removeAllElements();
        selectionSkipped.removeAllElements();
        // Clears the selection too, since no index is valid in an empty list.
        selectedIndex = DEFAULT_UNSELECTED_INDEX;
    }

    @Override
    public LayoutInfo scrollPaint( GraphicsWrapper g,
            int x,
            int y,
            int width,
            int height ) {
        int xB = x + margin;
        int yB = y;

        // Usable width is the width minus both margins and one colPad per column. For example, 240
        // - 8 - 6 = 226 for margin 4, colPad 3 and two columns. These widths use only selectable
        // rows and are grouped when centering.
        int[] colWidths = getColumnWidths( width - ( margin * 2 ) - ( colPad * columnCount ), center, true );
        // Second set measured over all rows and never grouped; skipped rows are drawn with these
        // widths.
        int[] nonSkippedColWidths = this.getColumnWidths( width - ( margin * 2 ) - ( colPad * columnCount ), false, false );

        // draw the header only if it exists
        if ( showHeader == true ) {
            int headerHeight = ( headerFont.getHeight() + ( rowPad * 2 ) );

            // draw the header background
            g.setColor( headerBgColor );
            g.fillRect( x, y, width, headerHeight );

            // draw the bottom border
            g.setColor( headerBorderColor );
            g.drawLine( x, y + headerHeight, x + width, y + headerHeight );

            // draw the header
            drawRow( g, xB, y + 2, colName, colWidths, headerHeight, headerFont );

            yB += headerHeight + 1;
        }

        // Index of the bottom visible row, used to leave out its bottom border. The scan stops at
        // 0 even if row 0 is hidden.
        int lastVisible = rows.size() - 1;

        while ( lastVisible > 0 && isVisible( lastVisible ) == false ) {
            lastVisible--;
        }

        // 1-based position among visible rows, passed to the drawRow hook; it counts visible rows
        // even when they are outside the drawn area.
        int visibleRow = 1;
        CustomFont font = null;
        int rowHeight = 0;

        for ( int i = 0; i < rows.size(); i++ ) {
            if ( isVisible( i ) ) {
                rowHeight = getRowHeight( i );

                // Draws a row only if some part of it falls in the viewport. Rows outside still
                // advance yB but keep their previous touch region.
                if ( yB >= y - rowHeight && yB <= y + height ) {
                    if ( selectedIndex == i ) {
                        selectedIndexIsHighlighted = true;
                    }

                    // Selected rows get the highlight colours only if allowBackgroundHighlight is
                    // set. Otherwise a selected row falls through to the skipped or normal style.
                    if ( selectedIndex == i && allowBackgroundHighlight ) {
                        // draw the highlight background
                        g.setColor( highlightBgColor );
                        font = itemOnFont;
                    } else if ( isSelectable( i ) == false ) {
                        g.setColor( skippedBgColor );
                        font = itemSkippedFont;
                    } else {
                        g.setColor( bgColor );
                        font = itemOffFont;
                    }

                    g.fillRect( x, yB, width, rowHeight );

                    if ( center ) {
                        int totalColumnWidth = 0;

                        for ( int colId = 0; colId < colWidths.length; colId++ ) {
                            totalColumnWidth += colWidths[ colId ];
                        }

                        // colwidths reduced to fit.  sometimes it just wont fit perfectly.  explicitly reduce width by 2.
                        xB = ( ( ( width - totalColumnWidth ) / 2 ) + x ) - 2;
                    }

                    // draw the line item
                    if ( isSelectable( i ) == false ) {
                        drawRow( g, xB, yB, i, nonSkippedColWidths, rowHeight, font, visibleRow, selectedIndex == i );
                    } else {
                        drawRow( g, xB, yB, i, colWidths, rowHeight, font, visibleRow, selectedIndex == i );
                    }

                    if ( listItemBorder ) {
                        // With a list border, the bottom border is skipped on the last visible
                        // row.
                        if ( border == 0 || i != lastVisible ) {
                            // draw the item bottom border
                            g.setColor( borderColor );
                            g.drawLine( x, yB + rowHeight - 1, xB + width - margin, yB + rowHeight - 1 );
                        }
                    }

                    // Set the item coordinates
                    ( ( TouchRegion ) itemRegions.elementAt( i ) ).setX( xB );
                    ( ( TouchRegion ) itemRegions.elementAt( i ) ).setY( yB );
                    ( ( TouchRegion ) itemRegions.elementAt( i ) ).setRegionWidth( width );
                    ( ( TouchRegion ) itemRegions.elementAt( i ) ).setRegionHeight( rowHeight );
                }

                // Only visible rows take vertical space; hidden ones are skipped.
                yB += rowHeight;
                visibleRow++;
            } else {
                // Clear the item coordinates of hidden rows
                ( ( TouchRegion ) itemRegions.elementAt( i ) ).clearRegion();
            }
        }

        // The reported height covers the header and all visible rows, including rows that were not
        // drawn.
        return new LayoutInfo( y, x, width, yB - y );
    }

    @Override
    public boolean scrollPointerActivated( int x,
            int y ) {
        // The pointer callbacks from here down do nothing and always report the event as not
        // handled.
        return false;
    }

    @Override
    public boolean scrollPointerDragged( int x,
            int y ) {
        return false;
    }

    @Override
    public boolean scrollPointerPressed( int x,
            int y ) {
        return false;
    }

    @Override
    public boolean scrollPointerReleased( int x,
            int y ) {
        return false;
    }

    /**
     * number is 1-based among visible rows. For example, with visible rows 0, 2 and 3,
     * selectNumber(2) selects row 2. Skipped rows count and can be selected; zero, negative or
     * too-large numbers return false.
     */
    public boolean selectNumber( int number ) {
        for ( int i = 0; i < rows.size(); i++ ) {
            if ( ( ( Boolean ) visibility.elementAt( i ) ).booleanValue() ) {
                number--;
                if ( number == 0 ) {
                    selectedIndex = i;
                    setupYOffset();
                    return true;
                }
            }
        }
        return false;
    }

    public void setColumnPaddind( int colPadding ) {
        colPad = colPadding;
    }

    public void setColumnPadding( int colPadding ) {
        colPad = colPadding;
    }

    public void setColumnPriorities( int[] priorities ) {
        // The array is kept, not copied, and must have columnCount entries, each a column index.
        colPriority = priorities;
    }

    public void setColumnTitle( int col,
            String name ) {
        colName[ col ] = name;
    }

    /**
     * Set whether or not to handle wrap around for up down selection.
     */
    public void setHandleWrap( boolean set ) {
        handleWrap = set;
    }

    /**
     * Set the margin.
     */
    public void setMargin( int margin ) {
        this.margin = margin;
    }

    public void setMultiplier( double x ) {
        multiplier = x;
    }

    public void setRowContents( int row,
            Object[] newRow ) {
        rows.setElementAt( newRow, row );
    }

    public void setRowPadding( int rowPadding ) {
        rowPad = rowPadding;
    }

    public void setSelectable( int i,
            boolean b ) {
        // Stored inverted: selectable true means not skipped.
        selectionSkipped.setElementAt( new Boolean( !b ), i );
    }

    public void setSelectedIndex( int index ) {
        // Sets the index without checking visibility or the skip flag and without scrolling; call
        // setupYOffset to bring it into view.
        selectedIndex = index;
    }

    public void setShowHeader( boolean showHeader ) {
        this.showHeader = showHeader;
    }

    public void setVisible( int row,
            boolean visible ) {
        visibility.setElementAt( new Boolean( visible ), row );
    }

    public void setWrapCursor( boolean wrap ) {
        wrapCursor = wrap;
    }

    public void setupYOffset() {
        keepYPositionNearCenter( getYOffset() );
    }

    @Override
    public boolean upAction() {
        if ( rows.size() == 0 || hasSelectableRow() == false ) {
            return false;
        }

        // Starting from one past the end makes the first decrement land on the last row.
        if ( selectedIndex == DEFAULT_UNSELECTED_INDEX ) {
            selectedIndex = rows.size();
        }

        int startIndex = 0;

        if ( selectedIndex < rows.size() ) {
            startIndex = selectedIndex;
        } else {
            startIndex = 0;
        }

        do {
            selectedIndex--;

            if ( selectedIndex < 0 ) {
                if ( handleWrap == false ) {
                    // Without wrap handling, moving up from row 0 returns false and leaves
                    // selectedIndex at -1, the unselected value.
                    return false;
                } else if ( wrapCursor == true ) {
                    selectedIndex = rows.size() - 1;
                } else {
                    // Non-wrapping cursor: the selection returns to where it started, or to 0 if
                    // nothing was selected.
                    selectedIndex = startIndex;
                }
            }
        } while ( ( ( Boolean ) visibility.elementAt( selectedIndex ) ).booleanValue() == false || ( ( Boolean ) selectionSkipped.elementAt( selectedIndex ) ).booleanValue() );

        setupYOffset();

        return true;
    }

}

package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.MenuListener;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryListWidget;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.util.TextUtil;

/**
 * Base for lists split into pages of getMaximumNumberOfElementsPerPage() rows. currentPageNumber
 * is 1-based. Subclasses supply each page's rows through getFollowingScreensElements().
 */
public abstract class PaginatedList extends PrimaryListWidget implements PopupMenu {
   /**
    * A not handled key flag.
    */
   protected static final int NOT_HANDLED = -1;

   /**
    * The first page number.
    */
   protected static final int FIRST_PAGE_NUMBER = 1;
   
   /**
    * Next label
    */
   protected static final String LABEL_NEXT = ResourceManager.getString("labelNext");
   
   /**
    * Page label
    */
   protected static final String LABEL_PAGE = ResourceManager.getString("labelPage");
      
   /**
    * Previous label
    */
   protected static final String LABEL_PREVIOUS = ResourceManager.getString("labelPrevious");

   /**
      * Select label
      */
   protected static final String LABEL_SELECT = ResourceManager.getString("selectLabel");
   
   
   /**
    * The RIM Device boolean.
    */
   protected static final boolean RIM_DEVICE = Application.getPlatformProvider()
         .getManufacturerName().equals("Research In Motion");

   /**
    * The current page number.
    */
   protected int currentPageNumber = FIRST_PAGE_NUMBER;

   /**
    * The last page number.
    */
   protected int lastPageNumber = NOT_HANDLED;

   /**
    * The number of elements to display.
    */
   protected int numberOfElementsToDisplay;

   /**
    * The show header.
    */
   private boolean showHeader;

   /**
    * Creates a new <code>PaginatedList</code> instance.
    * 
    * @param numberOfColumns The number of columns.
    * @param showHeader The show header flag.
    * @param elements The elements to display in the list.
    * @param maxElement The number of elements to display.
    * @param title The title to display.
    * @param parent The parent widget.
    */
   public PaginatedList(int numberOfColumns, boolean showHeader, Object[] elements, int maxElement,
           String title, PrimaryWidget parent) {
       super(numberOfColumns, showHeader, parent);
       setTitle(title);
       this.showHeader = showHeader;

       numberOfElementsToDisplay = maxElement;

       if (elements != null) {
           populateElements(elements, showHeader, numberOfColumns, null);
       }
   }

   /**
    * Adds the menu items for this list.
    * 
    * @param subMenuItems The list to append the items to.
    */
   public void addMenuItems(ListWidget subMenuItems) {
   		boolean areMultiplePagesToDisplay = areMultiplePagesToDisplay();
   		// Select is left out on pure-touch handsets. Previous appears only after the first page.
   		if(!pureTouchScreenHandset){
   			subMenuItems.append(new Object[]{
   		            LABEL_SELECT},LABEL_SELECT);
   		}
		if(canDisplayNextLabel()){
			 subMenuItems.append(new Object[]{
			            LABEL_NEXT},LABEL_NEXT);
		}
		if(currentPageNumber > FIRST_PAGE_NUMBER && areMultiplePagesToDisplay){
			subMenuItems.append(new Object[]{
		            LABEL_PREVIOUS},LABEL_PREVIOUS);
		}
   }
   
   /**
    * Are there multiple pages of data to display?
    */
	protected boolean areMultiplePagesToDisplay() {
		// True for any total of 1 or more and false only for 0: with 5 rows and 10 per page, 5 %
		// 10 > 0. The per-page count must be nonzero.
		return ((getTotalNumberOfElements() % getMaximumNumberOfElementsPerPage()) > 0) || 
		((getTotalNumberOfElements() / getMaximumNumberOfElementsPerPage()) > 0);
	}
	
	   @Override
	   public void back() {
	      super.back();
	   } 

   /**
    * Calculate the last page number.
    */
   protected final void calculateLastPageNumber() {
	   
      // Ceiling division: 25 rows at 10 per page give 3 pages, 20 give 2, and 0 give 0. Until this
      // runs, lastPageNumber stays -1, so Next is not offered.
      if ((getTotalNumberOfElements() % getMaximumNumberOfElementsPerPage()) > 0) {
    	  lastPageNumber = (getTotalNumberOfElements() / getMaximumNumberOfElementsPerPage()) + 1;
      } else {
    	  lastPageNumber =  getTotalNumberOfElements() / getMaximumNumberOfElementsPerPage();
      }
   }
   
   /**
    * Can the next label be displayed?
    * 
    * @return Boolean
    */
   protected boolean canDisplayNextLabel() {
      // Next is offered only on a page before the last one.
      return currentPageNumber < lastPageNumber && 
      areMultiplePagesToDisplay();
   }

   /**
    * Repopulates the list from the following screens' data.
    */
   public void dataSourceChanged() {
	  // Unlike the constructor, this does not check for a null array; populateElements
	  // dereferences it outside its try block.
	  populateElements(getFollowingScreensElements(), showHeader, 
			  getFollowingScreensNumberOfColumns(), getColumnPriorities());
   }
   
   public String getBackText() { return MenuListener.DEFAULT_BACK_LABEL; }
   
   /**
    * The column priorities.
    */
   protected abstract int[] getColumnPriorities();
   

   /**
    * This class is or can return a context menu.
	*/
   public ContextMenu getContextMenu() {
	   // is an instance of ContextMenu then return this 
	   // if subclasses of this can not be a Context Menu then it will have to be overridden
	   return (this instanceof ContextMenu ? (ContextMenu)this : null);
   }
   
   /**
    * Retrieves the first index.
    * 
    * @return An <code>int</code>.
    */
   protected final int getFirstIndex() {
      // Zero-based index of the page's first row. Page 3 at 10 per page gives 20.
      return currentPageNumber == FIRST_PAGE_NUMBER ? 0 : (currentPageNumber - 1) * getMaximumNumberOfElementsPerPage();
   }
   
 
   /**
    * Gets the following screens' elements.
    */
   protected abstract Object[] getFollowingScreensElements();
   
   /**
    * Gets the following screens Number of Columns
    */
   protected abstract int getFollowingScreensNumberOfColumns();

   /**
    * Retrieves the last index.
    * 
    * @return The <code>int</code> value of the last index.
    */
   protected final int getLastIndex() {
      // Recomputes the page count first, so the result follows the current total. With 25 rows at
      // 10 per page, page 3 gives 24 and page 2 gives 19.
      calculateLastPageNumber();

      int maximumNumberOfElementsPerPage =  getMaximumNumberOfElementsPerPage();
      int totalNumberOfElements = getTotalNumberOfElements(); 

      return currentPageNumber == lastPageNumber ?
    		  // then select the last element 
    		  (totalNumberOfElements-1) : 
    				  totalNumberOfElements <= maximumNumberOfElementsPerPage ?
    						  // then return the last index
    						  (totalNumberOfElements-1)
    						  :
    		    	    // otherwise go to the end of the current page
    		    	    currentPageNumber * maximumNumberOfElementsPerPage - 1;
   }
   
   protected abstract int getMaximumNumberOfElementsPerPage();
 
	/**
	 * Returns this list as its popup menu.
	 */
	public PopupMenu getMenu(){ return this; }
	
	/**
	    * Returns the menu label.
	    * 
	    * @return The default menu label.
	    */
	public String getMenuLabel() {
		return MenuListener.DEFAULT_MENU_LABEL;
	}
	   
   /**
    * Retrieves the selected index given the total number of elements.
	 *
    * @return The <code>int</code> value of the correct selected index.
    */
   protected final int getSelectedIndexFromTotalNumberOfElements() {
      // Converts the in-page selection to an overall index unless the total is below
      // numberOfElementsToDisplay. Page 2 at 10 per page with row 3 selected gives 13. The result
      // is also stored in the inherited selectedIndex field.
      int selectedIndex =
    	  getTotalNumberOfElements() < numberOfElementsToDisplay ?
    	  // the selected index within the list
          getSelectedIndex()  :   
            // the page offset plus the selected index
            (currentPageNumber - 1) * getMaximumNumberOfElementsPerPage() + getSelectedIndex();


      this.selectedIndex = selectedIndex;
      return selectedIndex;
   }  

   
	/**
	 * Returns the title.
	 */
	public String getTitle(){
		return title;
	}
   
   /**
    * Retrieves the total number of elements.
    * 
    * @return The <code>int</code> value of the total number of elements.
    */
   protected abstract int getTotalNumberOfElements();

   /**
    * Gets the message shown when there are no elements.
    */
   protected abstract String getZeroElementsMessage();

   /**
    * Launches the element at the given index.
    */
   protected abstract void launch(int selectedIndex);

   
   /**
    * Processes a button activation from a popup menu.
    * 
    * @param id The menu item id.
    * @param handledObject The selected item.
    * @return The result of the action.
    */
   public int menuItemSelected(int id, Object handledObject) {  
	  // A null handledObject returns NOT_HANDLED untouched. id 1 is a popup menu choice; id 2 is
	  // the select key from widgetKeyPressed.
	  int result = NOT_HANDLED;

      if (handledObject != null) {

         boolean onMenuItemSelected = false;
         // Read before any repopulation, so this is the in-page selection.
         int selectedIndex = getSelectedIndex();

         switch (id) {
            case 1:
               if (handledObject.equals(LABEL_NEXT)) {
                  // The page number changes before repopulating, so getFollowingScreensElements()
                  // is called after the new page number is set. No bounds check here: addMenuItems
                  // only offers Next and Previous when a neighbouring page exists.
                  currentPageNumber++;
                  populateElements(
                          getFollowingScreensElements(), showHeader, 
                          getFollowingScreensNumberOfColumns(), getColumnPriorities());
                  result =  3;
               } else if (handledObject.equals(LABEL_PREVIOUS)) {
                  currentPageNumber--;
                  populateElements(getFollowingScreensElements(), showHeader, 
                          getFollowingScreensNumberOfColumns(), getColumnPriorities());
                  result =  3;
               } else if (handledObject.equals(LABEL_SELECT)) {
                  onMenuItemSelected = true;
                  result =  3;
               }
               break;
            case 2:
               onMenuItemSelected = true;
               result =  1;
               break;

            // The other selections are not handled in the current implementation
            default:
               break;
         }

         // A launch needs the Select label, at least one element and a selection. It then
         // overrides the result with 1, while a Select with nothing to launch keeps 3 from the
         // menu path.
         if ( (onMenuItemSelected) 
               && (handledObject.equals(LABEL_SELECT))
               && getTotalNumberOfElements() > 0
               && selectedIndex > DEFAULT_UNSELECTED_INDEX) 
         {
        	 launch(selectedIndex);
        	 
        	 result = 1; 
         } 
      }
      
      return result;
   }

   /**
    * Paints the component.
    * 
    * @param g The <code>GraphicsWrapper</code> to paint to.
    * @param x The x position of the paintable area.
    * @param y The y position of the paintable area.
    * @param width The width of the paintable area.
    * @param height The height of the paintable area.
    */
   public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height) {
      int interval = 0;

      // The paginated menu should only show the header if there is a need for multiple pages
      if ((showHeader && lastPageNumber > 1) || getTotalNumberOfElements() == 0) {
         g.setColor(StyleSheet.ColorMenuBorder);

         interval += StyleSheet.MarginMenu;

         x += StyleSheet.MarginMenu;

         width -= StyleSheet.MarginMenu * 2;

         g.drawLine(x, y + interval, width, y
               + interval);

         interval += StyleSheet.MarginMenu + 1;

         int textHeight;
         if(lastPageNumber > 1){
            textHeight = TextUtil.writeTextSafely(g, x, y + interval, width, height,
                  StyleSheet.FontDefault, LABEL_PAGE + " " + currentPageNumber + "/" + lastPageNumber);
         } else if(getTotalNumberOfElements() == 0){
            textHeight = TextUtil.writeTextSafely(g, x, y + interval, width, height,
                  StyleSheet.FontDefault, getZeroElementsMessage());
         } else {
            // With no text to write, one font height still keeps the band's spacing.
            textHeight = StyleSheet.FontDefault.getHeight();
         }

         interval += textHeight + StyleSheet.MarginLabel;

         g.setColor(StyleSheet.ColorMenuBorder);
         g.drawLine(x, y + interval, width, y
               + interval);

         interval += StyleSheet.MarginMenu + 1;

         // The list below is shifted down and shortened by the band's height.
         y += interval;
         height -= interval;
      }

      return super.paint(g, x, y, width, height);
   }
   
   /**
    * Replaces the list contents with the given elements.
    */
   public void populateElements(Object[] elements, boolean showHeader,
		   int numberOfColumns, int[] columnPriorities) 
   throws IllegalArgumentException {
	   removeAll();
	   // Column headers are requested only when the rows do not fit on one page.
	   initialize(
			   numberOfColumns, 
			   elements.length <= getMaximumNumberOfElementsPerPage() ? false : showHeader);
       if (columnPriorities != null) {
    	   setColumnPriorities(columnPriorities);
       }
       this.showHeader = showHeader;
       // An empty array keeps the previous numberOfElementsToDisplay.
       if (elements.length > 0) {
	       numberOfElementsToDisplay = elements.length;
       }
       // Uses getTotalNumberOfElements(), not elements.length, so the subclass count must already
       // match this data.
       calculateLastPageNumber();

       // Anything thrown while appending, including the null-row exception below or a row that is
       // not an Object[], is only logged. Rows before the failure stay in the list and later rows
       // are dropped.
       try{
	       for (int i = 0; i < elements.length; i++) {
	    	   if (elements[i] == null) {
	    		   StringBuffer sb  = new StringBuffer("Null Element[");
	    		   sb.append(i);
	    		   sb.append("]!");
	    		   throw new NullPointerException(sb.toString());
	    	   }

  			   append((Object[])(elements[i]),LABEL_SELECT);
  		   }
       } catch (Throwable t) {
       	   Debug.debugWrite("PL::PE Throwable: " + t);
       }
       
		// The menu is rebuilt afterwards so Next and Previous match the new page.
		Application.getApplicationContainer().refreshMenu();
		Application.repaint();
   }

   
   
	/**
	 * Overrides the scrolling pointer press so that the
	 * menu item selections are refreshed.
	 * 
	 * @param x -
	 *           the X coordinate of the pointer press.
	 * @param y -
	 *           the Y coordinate of the pointer press.
	 * @return <code>true</code> if the event was successfully
	 *         handled, <code>false</code> otherwise.
	 */
	public boolean scrollPointerPressed(int x, int y) {
	   boolean handled = super.scrollPointerPressed(x, y);
	   // A pointer press can change the selection, so the menu items are refreshed after the base
	   // class handles it.
	   Application.getApplicationContainer().refreshMenu();
	   return handled;
	}	  

   /**
    * Show the Menu Bar.
    */
   public boolean showMenuBar() {
      return true;
   }

   /**
    * Show the title (which should the same as the message).
    */
   public boolean showTitle() {
      return true;
   }

   /**
    * Handles key presses in the list.
    * 
    * @param keyCode The key code.
    * @return Whether the key was handled.
    */
   public boolean widgetKeyPressed(int keyCode) {
      boolean handled = false;
	   
      // The select key reaches menuItemSelected only if the base list did not consume it.
      if(!super.widgetKeyPressed(keyCode)){
	      if (keyCode == Keys.KEY_CODE_SELECT.keyCode) {
	         menuItemSelected(2, LABEL_SELECT);
	         handled = true;
	      }
      }
      
      // Up and down move the selection, so the menu is refreshed and the key is reported as
      // handled when the list is not empty.
      if( 
    		  getTotalNumberOfElements() > 0
      &&
    		  (
    		  keyCode == Keys.KEY_CODE_UP.keyCode ||
    		  keyCode == Keys.KEY_CODE_DOWN.keyCode)
    		  ) {
    	  Application.getApplicationContainer().refreshMenu();
    	  handled = true;
      } // if

      return handled;
   }
}

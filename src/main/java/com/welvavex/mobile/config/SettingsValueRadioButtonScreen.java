package com.welvavex.mobile.config;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.keys.Keys;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.RadioButtonWidget;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.WidgetHandler;
import com.welvavex.mobile.ui.font.CustomFont;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SettingsValueRadioButtonScreen can be launched from an item on a
 * SettingScreen to allow a user to select a particular value for
 * that setting from list.
 * 
 */
public class SettingsValueRadioButtonScreen extends RadioButtonWidget 
implements PrimaryWidget
{
	/**
	 * The value list that handles selection and navigation for this screen.
	 */
	private SettingsValueList settingsValueList;

	/**
	 * Reference to this screen, reported to the widget handler on close.
	 */
	private SettingsValueRadioButtonScreen settingsValueRadioButtonScreen;

	/**
	 * Construct a new screen to represent a list of values for a
	 * particular configuration setting.
	 * 
	 * @param back the parent widget to which we should return to 
	 * when this screen is done
	 * @param e the configuration setting that requested to see our list
	 * @param s the name of this list
	 * @param v the values for this list, as described by the keys of 
	 * the Hashtable
	 */
	public SettingsValueRadioButtonScreen(PrimaryWidget back, ConfigurationItem e,
			String s, Hashtable v) {
		// Uses list type 2, with the radio button shown only while the list is focused.
		this(2, false, back, e, s, v);
	}

	/**
	 * Construct a new screen to represent a list of values for a
	 * particular configuration setting.
	 * 
	 * @param type - the list type
	 * @param displayRadioAlways - if set to true, the radio button will be
	 * displayed even when the list is unfocused, if set to false, the
	 * radio button will only be displayed when the list is focused.
	 * @param back the parent widget to which we should return to 
	 * when this screen is done
	 * @param e the configuration setting that requested to see our list
	 * @param s the name of this list
	 * @param v the values for this list, as described by the keys of 
	 * the Hashtable
	 */
	public SettingsValueRadioButtonScreen(int type, boolean displayRadioAlways, PrimaryWidget back, ConfigurationItem e,
			String s, Hashtable v) {
		super(type, displayRadioAlways);
		setTitle(s);
		
		// Selection, painting, navigation and most PrimaryWidget calls are forwarded to this inner
		// list. It gets an empty title because the title is set on this screen.
		settingsValueList = new SettingsValueList(back, this, e,"",v);
		// The timer task reports this outer screen, not the inner list, to the widget handler.
		settingsValueRadioButtonScreen = this;
	}

	/**
	 * @see com.welvavex.mobile.ui.PrimaryWidget#back()
	 */
	public void back() {
		settingsValueList.back();
	}

	/**
	 * @see com.welvavex.mobile.ui.PrimaryWidget#getBackText()
	 */
	public String getBackText() {
		return settingsValueList.getBackText();
	}

	/**
	 * @see com.welvavex.mobile.ui.PrimaryWidget#getCenterSoftkeyText()
	 */
	public String getCenterSoftkeyText() {
		return settingsValueList.getCenterSoftkeyText();
	}

	/**
	 * @see com.welvavex.mobile.ui.Widget#getContextMenu()
	 */
	public ContextMenu getContextMenu() {
		return null;
	}

	/**
	 * @see com.welvavex.mobile.ui.PrimaryWidget#getMenu()
	 */
	public PopupMenu getMenu()
	{
		return settingsValueList.getMenu();
	}

	public int getRowIndex(int xaPointerPressLocation, int yaPointerPressLocation) {
		return settingsValueList.getRowIndex(xaPointerPressLocation, yaPointerPressLocation);
	}

	/**
	 * The selection lives in the inner list. The radio widget's own selection is copied from it at
	 * construction and back to it on pointer activation.
	 */
	public int getSelectedIndex() {
		return settingsValueList.getSelectedIndex();
	}

	public Widget getWidgetHandler() {
		return settingsValueList.getWidgetHandler();
	}

	/**
	 * @see com.welvavex.mobile.ui.ListWidget#paint(com.welvavex.mobile.ui.GraphicsWrapper, int, int, int, int)
	 */
	public LayoutInfo paint(GraphicsWrapper g, int x, int y, int w, int h) {
		// The inner list clears its painting-completed flag in paint and sets it only after
		// scrollPaint.
		return settingsValueList.paint(g,x,y,w,h);
	}

	/**
	 * @see com.welvavex.mobile.ui.AbstractListWidget#scrollPaint(com.welvavex.mobile.ui.GraphicsWrapper, int, int, int, int)
	 */
	public LayoutInfo scrollPaint(GraphicsWrapper g, int x, int y, int w, int h) {
		return settingsValueList.scrollPaint(g,x,y,w,h);
	}

	public void setSelectedIndex(int index) {
		settingsValueList.setSelectedIndex(index);
	}

	public void setWidgetHandler(Widget widgetHandler) {
		settingsValueList.setWidgetHandler(widgetHandler);
	}

	/**
	 * @see com.welvavex.mobile.ui.PrimaryWidget#showMenuBar()
	 */
	public boolean showMenuBar() {
		return settingsValueList.showMenuBar();
	}

	/**
	 * @see com.welvavex.mobile.ui.PrimaryWidget#showTitle()
	 */
	public boolean showTitle() {
		return settingsValueList.showTitle();
	}
	
	public boolean widgetKeyPressed(int keyCode)
	{
		// Both handlers always run so the radio widget and the inner list see the same key. On
		// select, the inner list stores the value and schedules the close.
		boolean listHandled = super.widgetKeyPressed(keyCode);
		
		boolean listScreenHandled = settingsValueList.widgetKeyPressed(keyCode);
		
		if(listHandled || listScreenHandled)
		{
		    // force a repaint so the radio button state is refreshed
		    Application.repaint();
		}
		
		// Reports the key as handled only when both handlers took it.
		return listHandled && listScreenHandled;
	}

	public boolean widgetPointerActivated(int xaPointerPressLocation, int yaPointerPressLocation)
	{
		// The inner list gets the press only when the radio widget handled it, and after its
		// selection has been synced, because && stops evaluation early.
		boolean radioHandled = super.widgetPointerActivated(xaPointerPressLocation,
				yaPointerPressLocation);
		
		if(radioHandled)
		{
		    // update settings value radio button list
		    settingsValueList.setSelectedIndex(getSelected());
		}
		    
		// let the settings value list have the pointer press, so it can choose the
		// item in response to the pointer activated, if it needs to
		return  radioHandled && settingsValueList.widgetPointerActivated(xaPointerPressLocation,
				yaPointerPressLocation);	}

	public boolean widgetPointerDragged(int xaPointerPressLocation,	int yaPointerPressLocation) 
	{
		return settingsValueList.widgetPointerDragged(xaPointerPressLocation,yaPointerPressLocation);
	}

	public boolean widgetPointerPressed(int xaPointerPressLocation,	int yaPointerPressLocation) 
	{
		return settingsValueList.widgetPointerPressed(xaPointerPressLocation,yaPointerPressLocation); 
	}

	public boolean widgetPointerReleased(int xaPointerPressLocation,
			int yaPointerPressLocation) 
	{
		return settingsValueList.widgetPointerReleased(xaPointerPressLocation,
				                                       yaPointerPressLocation); 
	}
	
	/**
	 * Inner list that draws a radio button before each row and, on select, delays closing until a
	 * full paint has shown the new choice.
	 */
	class SettingsValueList extends SettingsValueListScreen
	{
		/**
		 * Cleared by paint and set after scrollPaint. The timer thread polls it before closing.
		 */
		private boolean paintingCompleted;
	    
		private final SettingsValueRadioButtonScreen radioButtonScreen = SettingsValueRadioButtonScreen.this;

	    class PaintTimerTask extends TimerTask
	    {
	        private SettingsValueList settingsValueList;
	        /**
	         * Refers to the enclosing list, while settingsValueList is the list whose painting is
	         * polled. The constructor is always given the enclosing list.
	         */
	        private final SettingsValueList owner = SettingsValueList.this;
	        
	        /**
	         * The timer that runs this task, cancelled once the task has finished.
	         */
	        private Timer timer;
	        
	        public PaintTimerTask(SettingsValueList settingsValueList)
	        {
	            this.settingsValueList = settingsValueList;
	        }
	        
	        /**
	         * Runs on the timer thread and spins until a paint followed by scrollPaint has
	         * finished. It then reports the outer screen as closed to the handler, if one is set,
	         * and goes back.
	         */
	        public void run() {
	            while(!settingsValueList.isPaintingCompleted())
	            {
	                // busy wait
	            }
	            
	            // if this screen was launched by a widget handler, tell it that
	            // we have closed
	            if( owner.getWidgetHandler() != null ){
	                ((WidgetHandler)owner.getWidgetHandler()).closed(owner.radioButtonScreen.settingsValueRadioButtonScreen);
	            }
	            
	            // go back to whatever launched this screen:
	            owner.back();       
	            
	            if(timer != null)
	            {
	                timer.cancel();
	            }
	        }
	    }
	    
		public SettingsValueList(PrimaryWidget back, RadioButtonWidget radioButtonWidget, 
				ConfigurationItem e, String s, Hashtable v)
		{
			super(back, e, s, v);
			
			// Row background highlighting is turned off on pure-touch handsets.
			allowBackgroundHighlight = !ConfigurationManager.getPureTouchHandset();
			
			// Copies the preselection made by the superclass constructor onto the radio widget.
			// This runs while the outer screen is still being constructed.
			radioButtonWidget.setSelected(getSelectedIndex());
		}

		protected void drawRow(GraphicsWrapper g, int x, int y, int w,
				int[] commands, int i, CustomFont f)
		{
			// The text is shifted right by the radio image width plus 2 pixels, but w is not
			// reduced. For example, a 12-pixel image at x = 0 puts the text at x = 14.
			radioButtonScreen.drawButton(g, x, y, w, i);
			super.drawRow(g, x +
			        radioButtonScreen.radioButtonImage.getWidth() + 2,
			        y, w,
			        commands,
			        i,f);
		}
		
		public boolean isPaintingCompleted() 
		{
		    return paintingCompleted;
		}
		
		public LayoutInfo paint(GraphicsWrapper g, int x, int y, int w, int h)
		{
			paintingCompleted = false;
			
			return super.paint(g,x,y,w,h);
		}
		
		public LayoutInfo scrollPaint(GraphicsWrapper g, int x, int y, int w, int h)
		{
			LayoutInfo layoutInfo = super.scrollPaint(g,x,y,w,h);
			
			paintingCompleted = true;
			
			return layoutInfo;
		}
		
		public boolean widgetKeyPressed(int keyCode)
        {
            boolean handled = false;
            if(keyCode == Keys.KEY_CODE_SELECT.keyCode)
            {
                // The value is written at once. The close is deferred by 500 ms on a new Timer and
                // then waits for painting. Select never reaches the superclass, so its immediate
                // close does not happen.
                configItem.setStringValue(values.get(getValue(getSelectedIndex(),0))
                        .toString());
                
                // close the screen once painting has completed
				PaintTimerTask paintTimerTask = new PaintTimerTask(this);
				paintTimerTask.timer = new Timer();
				paintTimerTask.timer.schedule(paintTimerTask, 500);
                
                handled = true;
            }
            else
            {
                handled = super.widgetKeyPressed(keyCode);
            }
            return handled;
        }
	}
}

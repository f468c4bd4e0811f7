/*
 * Shows a full-screen progress display: a status message over a progress bar, or an error text in
 * their place, with Cancel or Details offered through its own popup menu. A negative progress
 * value makes paint start a ProgressUpdateThread, which cycles scrollyOffset to animate the bar.
 * The thread stops when finish or showError clears runScrollyCheck, or when this screen is no
 * longer the container's shown widget. Until an error is shown, back and the menu go to the
 * CancelListener; afterwards they go to the back widget or a details view.
 */
package com.welvavex.mobile.ui;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.CancelListener;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.BasePrimaryWidget;
import com.welvavex.mobile.ui.widgets.ProgressBarWidget;
import com.welvavex.mobile.ui.widgets.RichTextWidget;
import com.welvavex.mobile.util.TextUtil;

/**
 * This widget is shown while a long-running operation is in progress.
 * 
 * It shows a status message with a progress bar, running as an animation
 * when no progress value is known, or an error message.
 */

public class WorkingScreen extends BasePrimaryWidget implements PopupMenu {

	class ProgressUpdateThread extends Thread {
		WorkingScreen working;
		
		
		public ProgressUpdateThread(WorkingScreen working) {
			super("ProgressUpdateThread");
			this.working = working;
		}

		/*
		 * Animates the progress bar until stopped or the screen is no longer shown
		 */
		public void run() {
			hasStarted = true;
			runScrollyCheck = true;
			// While progress stays negative, each pass advances the offset, repaints and sleeps
			// 300 ms. It then keeps looping only if the flag is still set, the container is shown,
			// and this screen is its widget.
			while(runScrollyCheck) {
				if(progress < 0) {
					working.moveProgress();
					Application.repaint();
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					runScrollyCheck = runScrollyCheck
							&& Application.getApplicationContainer().isShown()
							&& Application.getApplicationContainer().getWidget() == working;
				}
			}
		}
	}

	/**
	 * Static, so one flag is shared by every WorkingScreen and is reset by any instance's finish.
	 */
	private static boolean hasStarted = false;

	/*************************************************************************
	 * Constants
	 ************************************************************************/
	private static final String LABEL_DETAILS = ResourceManager.getString("detailsLabel");
	
	private static final CustomFont textFont = StyleSheet.FontDefault;

	/**
	 * The animation offset cycles through 0 to 3.
	 */
	private static final int scrollyMaxOffset = 4;
	
	private static final int progressBgColor = StyleSheet.ColorProgressBarBackground;
	private static final int progressBorderColor = StyleSheet.ColorProgressBarBorder;

	private String statusMessage;
	/*************************************************************************
	 * Member Variables
	 ************************************************************************/
	private int 			progress = -1;
	private String 			error = null;
	private String 			details = null;
	private PrimaryWidget 	back = null;
	private CancelListener cancelListener = null;
	
	private volatile boolean runScrollyCheck = false;
	private int scrollyOffset = 0;
	
	private ProgressUpdateThread scrollyThread = null;
	
	/*************************************************************************
	 * Constructors
	 ************************************************************************/
	public WorkingScreen(String status, CancelListener listener) {
		setTitle(ResourceManager.getString("pleaseWait"));
		setMessage(status);
		this.cancelListener = listener;
	}

	/*************************************************************************
	 * Private Methods
	 ************************************************************************/
	private void moveProgress() {
		// Wraps the offset back to the start; for example, 3 + 1 gives 4 % 4 = 0.
		scrollyOffset = (scrollyOffset + 1) % scrollyMaxOffset;
	}
	
	/*************************************************************************
	 * Inherited Methods
	 ************************************************************************/
	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.PopupMenu#addMenuItems(com.welvavex.mobile.ui.ListWidget)
	 */
	public void addMenuItems(ListWidget items) {
		// Before an error, the menu offers Cancel only if a listener exists; after an error, it
		// offers Details only if details were given.
		if(error == null) {
			if(cancelListener != null) {
				items.append(new Object[]{MenuListener.DEFAULT_CANCEL_LABEL},"cancel");
			}
		} else {
			if(details != null) {
				items.append(new Object[]{LABEL_DETAILS},"details");
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.Widget#back()
	 */
	public void back() {
		// Once an error is set, back returns to the widget passed to showError, which may be null.
		if(error != null) {
			Application.setWidget(back);
		} else {
			if(cancelListener != null) {
				cancelListener.Cancelled(this);
			}
		}
	}
	
	public void finish() {
		runScrollyCheck = false;
		hasStarted = false;
	}
	
	public void finish(PrimaryWidget next) {
		finish();
		Application.setWidget(next);
	}
	
	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.widgets.BasePrimaryWidget#getBackText()
	 */
	public String getBackText() {
		return (error == null) ? null : super.getBackText();
	}
	
	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.widgets.BasePrimaryWidget#getMenu()
	 */
	public PopupMenu getMenu() {
		// Returns no menu when an error has no details, matching the empty list addMenuItems would
		// build.
		return (error == null || details != null) ? this : null;
	}
	
	/* (non-Javadoc)
	 * @see com.welvavex.mobile.ui.PopupMenu#getMenuLabel()
	 */
	public String getMenuLabel() {
		return MenuListener.DEFAULT_MENU_LABEL;
	}

	public boolean hasStarted() {
		return hasStarted;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welvavex.mobile.ui.PopupMenu#menuItemSelected(int,
	 * java.lang.Object)
	 */
	public int menuItemSelected(int index, Object customData) {
		// Compares references against the same string literals that addMenuItems appends as custom
		// data.
		if(customData == "cancel") {
			cancelListener.Cancelled(this);
		} else if(customData == "details") {
			// Each line of the details gets the same "| " prefix that follows the style header.
			String dialogText = "font-size:small;font-style:plain;|" + TextUtil.replace(details, "\n", "\n| ");
			Application.setWidget(new RichTextWidget("Error Details", this, dialogText));
		}
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welvavex.mobile.ui.Widget#paint(com.welvavex.mobile.ui.GraphicsWrapper
	 * , int, int, int, int)
	 */
	public LayoutInfo paint(GraphicsWrapper graphics, int left, int top,
			int maxWidth, int maxHeight) {

		final int pad = 5;
		
		int y = top + pad;
		int x = left + pad;
		
		int w = maxWidth - (pad * 2);
		int h = maxHeight - (pad * 2);
		
		
		graphics.setColor(StyleSheet.ColorBackground);
		graphics.fillRect(0,0, w, h);
		
		graphics.setColor(0);
		
		if(error != null) {
			y += TextUtil.writeTextSafely(graphics, x, y, w, h, textFont, error);
		} else {
			if(statusMessage != null)
				y += TextUtil.writeTextSafely(graphics, x, y, w, h, textFont, statusMessage);
			
			y += (2 * pad);
			int progressHeight = 20;
			graphics.setColor(progressBgColor);
			
			if(progress < 0)
			{
				// The animation thread is started lazily from paint, and a new one is made if the
				// previous one has ended, e.g. after setProgress goes negative again.
				if (scrollyThread == null || scrollyThread.isAlive() == false)
				{
					scrollyThread = new ProgressUpdateThread(this);
					scrollyThread.start();
				}
			}
			// The offset and its maximum drive the animation while progress is negative.
			ProgressBarWidget.drawProgressBar(graphics, textFont, x, y,
					x + w, y + progressHeight, scrollyOffset, scrollyMaxOffset, progress);
			
			graphics.setColor(progressBorderColor);
			graphics.drawRect(x, y, w, progressHeight);
			
			y += (progressHeight + pad);
		}
		
		return new LayoutInfo(top + pad, x, w, h);
	}

	public void setMessage(String status) {
		if (status == null)
			statusMessage = ResourceManager.getString("pleaseWait");
		else
			statusMessage = status;
	}

	/**
	 * Passing a negative progress switches back to the animated bar on the next paint. Unlike
	 * setMessage, a null status is stored as is.
	 */
	public void setProgress(String status, int progress) {
		this.progress = progress;
		this.statusMessage = status;
		Application.repaint();
		
	}
	
	
	/**
	 * Show error message. Provide back action, or null for no back action.
	 * @param message
	 * @param backAction
	 */
	public void showError(String message, PrimaryWidget backAction) {
		showError(message, null, backAction);
	}
	
	
	/**
	 * Show error message. Provide back action and details, each or both can be null.
	 * @param err
	 * @param dets
	 * @param backAction
	 */
	public void showError(String err, String dets, PrimaryWidget backAction) {
		error = err;
		back = backAction;
		details = dets;
		// The menu is refreshed so it switches from Cancel to Details. Clearing the flag ends the
		// animation loop after its current pass.
		Application.getApplicationContainer().refreshMenu();
		runScrollyCheck = false;
		Application.repaint();
	}
	
	/**
	 * Show this widget on the application screen. Only call this once since the constructor doesn't.
	 */
	public void start() {
		// Shows this screen on the application; the constructor only sets the title and message.
		Application.setWidget(this);
	}
}

package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.util.TextUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * This is not a Widget. The owner calls paint to draw the box over other UI, and a timer hides it
 * after secondsToShow.
 */
public class NotifierWidget 
{
	private int backGround;
	private int foreGround;

	private String message = "";
	private int secondsToShow = 5;
	
	private boolean visible = false;
	protected Timer notifyTimer;

	class NotifyTask extends TimerTask 
	{
		private final NotifierWidget notifier;
		private final Timer timer;
		NotifyTask() {
			notifier = NotifierWidget.this;
			timer = notifier.notifyTimer;
		}
		/**
		 * Runs on the Timer thread, clears the visibility and repaints so the box disappears.
		 */
		public void run() {
			cancel();
			timer.cancel();
			notifier.visible = false;
			// Repaint so the notifier disappears
			Application.repaint();
		}
	}
	
	public boolean keyPressed( int keyCode ) 
	{
		return  false;
	}
	
	
	public NotifierWidget() 
	{
		this(false);
	}
	
	public NotifierWidget(boolean useExternal)
	{
		if(useExternal) 
		{
			backGround = StyleSheet.ColorNotifierBackgroundExternal;
			foreGround = StyleSheet.ColorNotifierBorderExternal;
		} 
		else 
		{
			backGround = StyleSheet.ColorNotifierBackground;
			foreGround = StyleSheet.ColorMenuBorder;
		}
	}
	
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @return the secondsToShow
	 */
	public int getSecondsToShow() {
		return secondsToShow;
	}
	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Paints the message word-wrapped inside a box.
	 */
	public void paint(GraphicsWrapper g, int x, int y, int w, int h) {
		// Paint the notifier on top of the other UI
		try
		{
			if(visible)
			{
				CustomFont myFont = StyleSheet.FontSmall;
				int fontHeight = 0;
				boolean fittedFlag = false;
				fontHeight = myFont.getHeight();
				// Below 20 pixels of height, the box fills the whole area with no margins and no
				// border.
				if(h < 20)
				{
					fittedFlag = true;
				}
				
				int notifierWidth = 0;
				int notifierHeight = 0;
				if(fittedFlag)
				{
					notifierWidth = w;
				}
				else
				{
					notifierWidth = w - 6;
				}

				if(fittedFlag)
				{
					notifierHeight = h;
				}
				else
				{
					notifierHeight = h - 6;	// We want some margins
				}
	
				// One line plus 4 pixels of padding, growing by one font
				// height per wrapped line.
				int boxHeight = fontHeight + 4;
				// Newlines are flattened, so lines break only at spaces.
				message = message.replace('\n',' ');
				Vector wordsVector = TextUtil.split(message, " ");
				StringBuffer theString = new StringBuffer();
				int lineWidthUsed = 0;
				Vector linesVector = new Vector();
				int singleSpaceWidth = 0;
				singleSpaceWidth = myFont.stringWidth(" ");
				for(int i = 0; i < wordsVector.size(); i++)
				{
					// The test is strict and every word counts a trailing space. For example, at
					// width 100 with 60 used, space 4 and word 36, the total reaches 100, so the
					// word starts a new line.
					if(lineWidthUsed + singleSpaceWidth + myFont.stringWidth((String)wordsVector.elementAt(i)) < notifierWidth)
					{
						lineWidthUsed += myFont.stringWidth((String)wordsVector.elementAt(i)) + singleSpaceWidth;
						theString.append(wordsVector.elementAt(i));
						theString.append(' ');
					}
					else
					{
						// Once the box is full, the remaining words are dropped; the partly built
						// line is still added below.
						if(boxHeight > notifierHeight )
						{
							break;
						}
						//Item done, close it out and add it to the linesvector
						boxHeight += fontHeight;
						linesVector.addElement(theString);
						//Start a new hunk of text
						theString = new StringBuffer();
						lineWidthUsed = 0;
						
						// Words wider than the box are skipped
						if(myFont.stringWidth((String)wordsVector.elementAt(i)) <= notifierWidth )
						{
							lineWidthUsed += myFont.stringWidth((String)wordsVector.elementAt(i));
							theString.append(wordsVector.elementAt(i));
							theString.append(' ');
						}
					}
				}
				linesVector.addElement(theString);
				// The height is clamped so the fill and border stay within h.
				if(boxHeight + 2 > h - 1)
				{
					boxHeight = h - 1 - 2;
				}
				g.setStrokeStyle(0);
				g.setColor(backGround);	//notifier background
				
				g.fillRect(x + 2  , y + 2, notifierWidth + 2 , boxHeight);
				g.setColor(foreGround);	//notifier foreground
				// Fitted notifiers are drawn without a border
				if(!fittedFlag)
				{
					g.drawRect(x + 2  , y + 2, notifierWidth + 2 , boxHeight);
				}
				for(int i = 0; i < linesVector.size(); i++)
				{
					// Lines are spaced by the font height, without the 4-pixel padding used in
					// boxHeight.
					myFont.drawString(g, (linesVector.elementAt(i).toString()), x + 4, y + 4 + myFont.getHeight() * i, 20);
				}
			}
		}
		catch(Exception e)
		{
			// Painting failures are ignored
		}
	}
	
	/**
	 * 
	 * @param backGround the backGround to set
	 * @param foreGround the foreGround to set
	 */
	public void setColors(int backGround, int foreGround) 
	{
		this.backGround = backGround;
		this.foreGround = foreGround;
	}
	
	/**
	 * 
	 * @param message the message to set
	 */
	public void setMessage(String message) 
	{
		this.message = message;
	}

	
	/**
	 * 
	 * @param secondsToShow the secondsToShow to set -1 == forever
	 */
	public void setSecondsToShow(int secondsToShow) 
	{
		this.secondsToShow = secondsToShow;
	}
	
	/**
	 * 
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) 
	{
		this.visible = visible;
		// A negative value means no timer, so the box stays until setVisible(false). Every call
		// restarts the countdown, including a call that hides the box. A value of 0 hides it at
		// once.
		if ( notifyTimer != null ) 
		{
			try {
				notifyTimer.cancel();
			}
			catch (IllegalStateException ise) {
				// method has been invoked on a timer that was already canceled
			}
		}
		if ( secondsToShow >= 0 ) 
		{
			notifyTimer = new Timer();
			// For example, 5 seconds gives a delay of 5000 ms.
			notifyTimer.schedule(new NotifyTask(), secondsToShow * 1000);
		}
	}
	
}

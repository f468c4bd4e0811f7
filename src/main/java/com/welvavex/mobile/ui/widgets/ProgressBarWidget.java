/*
 * Draws a horizontal progress bar widget. A negative progress shows an animated pattern of white
 * stripes, and any other value shows a percentage fill with a text label. setRunning starts a
 * background thread that advances currentFrame modulo MAX_FRAMES and requests a repaint each
 * refresh period. paint passes that frame to the static drawProgressBar, which turns it into a
 * horizontal stripe offset. Every key and pointer handler declines the event.
 */
package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.font.FontManager;
import com.welvavex.mobile.util.ImageUtil;

public class ProgressBarWidget implements Widget{
		protected int currentFrame;
		protected int refreshMilliseconds;
		protected boolean active = false;
		
		/**
		 * A negative value selects the animated striped mode; 0 to 100 selects the percentage
		 * mode.
		 */
		protected int progress = -1;
		protected String title;
		protected AnimateThread animator = null;
		protected boolean running;
		
		protected int height;
		protected CustomFont font;
		
		protected static final int MAX_FRAMES = 4;
		
		public ProgressBarWidget( int height, int refreshMs, boolean running )
		{
			this.refreshMilliseconds = refreshMs;
			this.height = height;
			
			font = FontManager.getFont(CustomFont.FACE_PROPORTIONAL, CustomFont.STYLE_PLAIN, CustomFont.SIZE_MEDIUM);
			setRunning(running);		
		}
		
		public static void drawProgressBar( GraphicsWrapper g, CustomFont font, int x, int y, int x2, int y2, int frame, int maxFrames, int progress )		
		{
			
			try
			{	final int CHAR_WIDTH = 10;
			    final int COLUMN_WIDTH = CHAR_WIDTH * 2;
			    final int COLORED_WIDTH = CHAR_WIDTH;
			    final int BLANK_WIDTH = COLUMN_WIDTH - COLORED_WIDTH;
			
				int oldColor = g.getColor(); 
				
				ImageUtil.drawVerticalGradient(  g, x2, y, x, y2, StyleSheet.ColorProgressBarOuter, StyleSheet.ColorProgressBarInner );
				
				int numColumns = (x2 - x) / COLUMN_WIDTH;
				// Example with maxFrames 4 and COLUMN_WIDTH 20: frames 0 to 3 give shifts of 0, 5,
				// 10 and 15, so the stripes move one full column per cycle.
				int shift = frame * COLUMN_WIDTH / maxFrames;
				int barHeight = y2 - y;
				
				// With BLANK_WIDTH 10, each stripe starts 5 pixels into its column, which centres
				// it.
				int firstColoredX = x + BLANK_WIDTH/2;
				int firstBlankX = firstColoredX + COLORED_WIDTH;
				
				g.setColor(0xFFFFFF);		
				
				if( progress < 0 )
				{
					int clipX = g.getClipX();
					int clipY = g.getClipY();
					int clipWidth = g.getClipWidth();
					int clipHeight = g.getClipHeight();
					// The clip is narrowed to the bar so that stripes drawn beyond either edge are
					// cut off, then restored afterwards.
					g.setClip( x, y, x2-x+1, y2-y+1 );
					
					// Starting at column -1 and ending one past numColumns covers the gap the
					// shift opens at the left edge and the remainder at the right edge.
					for( int i = -1; i < (numColumns+1); i++ )
					{
						g.fillRect( i*COLUMN_WIDTH + shift + firstColoredX, y, COLORED_WIDTH, barHeight );
					}
					g.setClip( clipX, clipY, clipWidth, clipHeight );
				}
				else
				{
				   // Example with a bar 200 wide and progress 25: fillWidth is 50, so white covers
				   // from x+50 to x2 and the gradient stays visible on the left 50 pixels.
				   int fillWidth = ( x2 - x ) * progress/100;
				   g.fillRect(x + fillWidth, y, x2 - (x+fillWidth), y2 - y);
	               
	               String text = progress + "%";
	               // 20 = top | left anchor
	               font.drawString( g, text, x + 5, y + (y2-y-font.getHeight())/2, 20 );
				} 
				
				g.setColor(0);
				
				g.drawRect( x, y, x2-x, y2-y );
				
				g.setColor(oldColor);
			}
			catch( Throwable e )
			{
				// Any failure while painting is logged and swallowed, so the caller's paint pass
				// carries on.
				Debug.debugWrite( "error painting progress bar:" + e.getMessage() );
			}
		}
		
		public String getIconPath()
		{
			return null;
		}
		
		public String getTitle()
		{
			return title;
		}
		
		public int getYOffset()
		{
			return height / 2;
		}
		
		public boolean isActive()
		{
			return active;
		}
		
		public boolean isRunning()
		{
			return running;
		}
		
		public LayoutInfo paint(GraphicsWrapper g, int x, int y, int width, int height)
		{
			int margin = 3;
			// A margin of 3 insets the bar from the given area, measured against the widget's own
			// height rather than the height passed in.
			drawProgressBar( g, font, x+margin, y+margin, x+width-(margin*2), y+this.height-(margin*2), currentFrame, MAX_FRAMES, progress );
			
			return new LayoutInfo( y, x, width, this.height+(margin*2) );
		}
		
		public void setActive(boolean active)
		{
			this.active = active;
		}
		
		public void setHeight( int height )
		{
			this.height = height;
		}
		
		public synchronized void setRunning( boolean running )
		{
			// Acting only on a real change keeps repeated calls from spawning extra threads.
			if( this.running != running )
			{
				this.running = running;
				
				if( animator != null )
				{
					// Interrupting wakes the thread from its sleep, so it sets its flag and leaves
					// its loop.
					animator.interrupt();
					animator = null;
				}
				
				if( running )
				{
					animator = new AnimateThread();
					animator.start();
				}
			}
		}
		
		public boolean widgetKeyPressed(int keyCode)
		{
			return false;
		}
		
		public boolean widgetKeyReleased(int keyCode)
		{
			return false;
		}
		
		public boolean widgetKeyRepeated(int keyCode)
		{
			return false;
		}
		
		public boolean widgetPointerActivated(int x, int y)
		{
			return false;
		}
		
		public boolean widgetPointerDragged(int x, int y)
		{
			return false;
		}
		
		public boolean widgetPointerPressed(int x, int y)
		{
			return false;
		}
		
		public boolean widgetPointerReleased(int x, int y)
		{
			return false;
		}
		
		public class AnimateThread extends Thread
		{
			private final ProgressBarWidget progressBar = ProgressBarWidget.this;
			
			boolean interruptted = false;
			
			public void run()
			{
				// The loop also ends once running is cleared, even without an interrupt.
				while( progressBar.running && !interruptted )
				{
					progressBar.currentFrame = (progressBar.currentFrame+1) % MAX_FRAMES;
					Application.repaint();
					
					try
					{
						Thread.sleep(progressBar.refreshMilliseconds);
					}
					catch( InterruptedException e )
					{
						interruptted = true;
					}
				}
			}
		}		
	}

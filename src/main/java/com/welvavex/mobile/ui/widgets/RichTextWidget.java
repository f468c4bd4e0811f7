package com.welvavex.mobile.ui.widgets;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.util.RichText;
import com.welvavex.mobile.util.TextUtil;

import java.util.Vector;

/**
 * Text is drawn either into an offscreen image cached per text (doubleBuffer) or directly on each
 * paint from the parsed lines and fonts.
 */
public class RichTextWidget extends BasePrimaryWidget implements ScrollableWidget {
	protected ScrollContainer scrollContainer;
	private static final int MAX_TEXT_HEIGHT = 2500;
	private CustomFont plainTextFont = StyleSheet.FontSmall;
	protected String richText;
	
	//The following vectors are used if we are not doing a double buffer		
	//stores the lines created by the 'split' lines containing embedded font tags
	private Vector splitLines;
	//stores the lines actually drawn with the font tags removed
	private Vector screenLines;
	//stores the list of fonts that correspond to each line in the screenLines
	private Vector screenFonts;
	
	//The following members are used if we are doing a double buffer
	private ImageWrapper cachedImage;
	private String cachedRichText;
	private int cachedImageHeight;
	public static boolean doubleBuffer = false;
	
	/**
	 * This constructor leaves scrollContainer null, so paint returns an empty layout and every
	 * input handler returns false.
	 */
	public RichTextWidget(String title, PrimaryWidget back) {
		this.title = title;
		this.back = back;
	}
	
	public RichTextWidget(String title, PrimaryWidget back, String text) {
		this.title = title;
		this.back = back;
		
		setRichText( text );
		scrollContainer = new ScrollContainer( false, true );
		scrollContainer.setScrollableWidget( this );
	}
	
	public static RichTextWidget createFromFile( String title, PrimaryWidget back, String fileName ) {
		String text = TextUtil.readUnicodeFile( fileName );

		return new RichTextWidget( title, back, text );
	}
	
	/**
	 * A line may start with "fontname|". The name is lowercased and its font applies to that line
	 * and every following line until another prefix appears. For "Bold|A\nB", both A and B use the
	 * bold font. Only the first "|" is treated as a separator. With null text the previous vectors
	 * are kept.
	 */
	private void initialize() {
		if (richText != null) {
			splitLines = TextUtil.split( richText, "\n" );
			
			//initialize the screen lines and fonts, setting them to the default
			screenLines = new Vector();
			screenFonts = new Vector();
			
			CustomFont currentFont = StyleSheet.FontDefault;
			int len = splitLines.size();
			for( int i=0; i<len; ++i ) {
				String line = (String)splitLines.elementAt(i);
				String embeddedFontName = null;
				
				int index = line.indexOf( "|" );
				if (index >= 0) {
					embeddedFontName = line.substring( 0, index );
					embeddedFontName = embeddedFontName.toLowerCase();
					line = line.substring(index + 1);
				}
				
				if( embeddedFontName != null ) {
					currentFont = RichText.getFont( embeddedFontName );
				}
				
				//add it
				screenLines.addElement( line );
				screenFonts.addElement( currentFont );
			}
		}
	}

	public ContextMenu getContextMenu()
	{
		return null;
	}
	
	public boolean isActive() {
		return false;
	}
	
	public LayoutInfo paint( GraphicsWrapper g, int x, int y, int width, int height )
	{
		return scrollContainer != null
			? scrollContainer.paint( g, x, y, width, height )
			: new LayoutInfo( y, x, 0, 0 );
	}
	
	public LayoutInfo scrollPaint( GraphicsWrapper g, int x, int y, int width, int height ) {
		
		int top = y;
		int left = x;
		int margin = StyleSheet.MarginTextBox;
		y += margin;
		x += margin;
		
		// A null graphics object or null or empty text draws nothing. The returned height then
		// covers only the top margin.
		if( g != null && richText != null && richText.length() > 0 ) {
			g.setColor(0);
			if(doubleBuffer)
			{
				try {
					// The image is rebuilt only when none exists, the text differs from the
					// cached text, or the width differs from the cached image width.
					if( cachedImage == null || !richText.equals( cachedRichText ) || cachedImage.getWidth() != width - margin * 2 ) {
						//create an image
						cachedImage = Application.getPlatformProvider().createImage( width - margin * 2, MAX_TEXT_HEIGHT );
						cachedRichText = richText;
		
						//create an image graphics wrapper
						GraphicsWrapper gImage = Application.getPlatformProvider().getGraphicsWrapper( cachedImage );
						gImage.setColor(StyleSheet.ColorBackground);
						gImage.fillRect(0, 0, cachedImage.getWidth(), cachedImage.getHeight());
						gImage.setColor(StyleSheet.ColorBlack);
						
						//write the rich text onto the imageGraphics wrapper
						try {
							cachedImageHeight = RichText.writeRichText( gImage, 0, 0, width - margin * 2, MAX_TEXT_HEIGHT, richText );
						}
						catch( Throwable r ) {
							cachedImageHeight = TextUtil.writeTextSafely( gImage, 0, 0, width - margin * 2, MAX_TEXT_HEIGHT, plainTextFont, richText );
						}
					}
					
					//draw the image onto the original graphics wrapper (20 = top | left anchor)
					g.drawImage( cachedImage, x, y, 20 );
					y += cachedImageHeight + margin;
					}catch(IllegalArgumentException e)
					{
						Debug.debugWrite("RTW::SP caught: " + e.toString(), true);
						if(doubleBuffer)
						{ 
							//disable double buffering and repaint
							doubleBuffer = false;
							Application.repaint(); 
						}
					}
					catch( Throwable e )
					{
						Debug.debugWrite("RTW::SP caught: " + e.toString());
					}
			}
			else
			{
				try	{
					//write the rich text directly onto the graphics wrapper
					try {
						cachedImageHeight = RichText.writeRichText( g, x, y, width - margin * 2, MAX_TEXT_HEIGHT, screenFonts, screenLines );
					}
					catch( Throwable r ) {
						cachedImageHeight = TextUtil.writeTextSafely( g, x, y, width - margin * 2, MAX_TEXT_HEIGHT, plainTextFont, richText );
					}
				} finally {
					y += cachedImageHeight + margin;
				}
			}
		}
		
		return new LayoutInfo( top, left, width, y );
	}
	
	public boolean scrollPointerActivated( int x, int y ) {
		return false;
	}
	
	public boolean scrollPointerDragged( int x, int y ) {
		return false;
	}
	
	public boolean scrollPointerPressed( int x, int y ) {
		return false;
	}
	
	public boolean scrollPointerReleased( int x, int y ) {
		return false;
	}		
	
	public void scrollToTop() {
		if( scrollContainer != null ) {
			scrollContainer.scrollToTop();
		}
	}

	public void setActive( boolean bActive ) {
	}
	
	/**
	 * The text is re-parsed immediately, so the line and font vectors always match the latest
	 * non-null text.
	 */
	public void setRichText( String richText ) {
		this.richText = richText;
		initialize();
	}
	
	public boolean widgetKeyPressed( int keyCode ) {
		return scrollContainer != null ? scrollContainer.widgetKeyPressed( keyCode ) : false;
	}
	
	public boolean widgetKeyReleased( int keyCode ) {
		return scrollContainer != null ? scrollContainer.widgetKeyReleased( keyCode ) : false;
	}
	
	public boolean widgetKeyRepeated( int keyCode ) {
		return scrollContainer != null ? scrollContainer.widgetKeyRepeated( keyCode ) : false;
	}
	
	public boolean widgetPointerActivated( int x, int y ) {
		return scrollContainer != null ? scrollContainer.widgetPointerActivated( x, y ) : false;
	}
	
	public boolean widgetPointerDragged( int x, int y ) {
		return scrollContainer != null ? scrollContainer.widgetPointerDragged( x, y ) : false;
	}
	
	public boolean widgetPointerPressed( int x, int y ) {
		return scrollContainer != null ? scrollContainer.widgetPointerPressed( x, y ) : false;
	}
	
	public boolean widgetPointerReleased( int x, int y ) {
		return scrollContainer != null ? scrollContainer.widgetPointerReleased( x, y ) : false;
	}
}

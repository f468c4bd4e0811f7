/*
 * Shows a timed start-up screen, then reports success to a listener. execute makes this widget
 * current and starts a SplashTimeoutThread, which sleeps for the configured duration and then
 * calls listener.success, so setListener must be called before execute. paint picks one of three
 * layouts. When appType is 2 it delegates to paintNavSplash, which switches to paintNavSplashBP
 * for the "WelvavexOutdoorsBP" application name; otherwise it draws the circular layout inline.
 * The nav paint methods also overwrite the inherited title on every paint.
 */
package com.welvavex.outdoors.gpsapp.init;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.SuccessFailListener;
import com.welvavex.mobile.actions.Action;
import com.welvavex.mobile.actions.ActionSequence;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.GraphicsWrapper;
import com.welvavex.mobile.ui.ImageWrapper;
import com.welvavex.mobile.ui.LayoutInfo;
import com.welvavex.mobile.ui.StyleSheet;
import com.welvavex.mobile.ui.font.CustomFont;
import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.mobile.ui.widgets.BasePrimaryWidget;
import com.welvavex.mobile.util.ImageUtil;

public class Splash extends BasePrimaryWidget implements Action {

    /**
     * Set through setListener and read by the timeout thread when the delay ends; protected so
     * subclasses reuse the same completion path.
     */
    protected SuccessFailListener listener;

    /**
     * Delay in milliseconds, passed to Thread.sleep by the timeout thread.
     */
    private int duration;

    public Splash(int duration) {
        this.duration = duration;

        // Default title; the nav paint paths replace it with a resource string each time they run.
        title = Application.getInstance().getDisplayName();
    }

    // anchors: 3 = VCENTER|HCENTER, 17 = TOP|HCENTER, 33 = BOTTOM|HCENTER, 40 = BOTTOM|RIGHT
    public LayoutInfo paint(GraphicsWrapper g, int left, int top, int width,
            int height) {
        try {
            // appType 2 selects the nav layouts; any other value draws the circular layout below.
            if(ConfigurationManager.appType.get() == 2L){
            	paintNavSplash(g, left, top, width, height);
            }else{
            	ImageWrapper bg = ImageUtil.getImage("img_splash_background");
            	ImageWrapper allsport = ImageUtil.getImage("img_splash_allsport");
            	ImageWrapper allsportTrails = ImageUtil.getImage("img_splash_activities");
            	ImageWrapper welvavexOutdoors = ImageUtil.getImage("img_splash_trimbleoutdoors");
            	ImageWrapper tos = ImageUtil.getImage("img_splash_termsofuse");

            	g.setColor(StyleSheet.ColorBlack);
            	g.fillRect(left, top, width, height);

            	g.drawImage(bg, width/2, (height)/2, 3);
            	g.drawImage(allsportTrails, width/2, (height)/2, 3);

            	// Radius of a circle 20 px inside the background image, squared for the chord
            	// formula; bg.getWidth()/2 is integer division done before widening to double.
            	double radiusX2 =  (bg.getWidth()/2) - 20;
            	radiusX2 *= radiusX2;

            	// Places the top of the allsport image where a chord of its own width meets the
            	// upper edge of that circle. With bg width 240 the radius is 100; allsport width
            	// 120 gives half-width 60; sqrt(10000 - 3600) = 80; so with height 320, asY = 160
            	// - 80 + 5 = 85. If the half-width exceeds the radius the root is NaN, which casts
            	// to 0.
            	int asY = (height/2) - ((int)Math.sqrt(radiusX2 - ((allsport.getWidth()/2)*(allsport.getWidth()/2)))) + 5;
            	// Keeps the image on screen when the circle is taller than the display.
            	if(asY <= 0) asY = 5;
            	g.drawImage(allsport, width/2, asY, 17);

            	CustomFont font = StyleSheet.SmallBlackFont;
            	// Version text starts two thirds of the way down the allsport image, plus 2 px.
            	int y = asY + (allsport.getHeight() * 2) / 3 + 2;
            	font.drawString(g, "v"
            			+ Application.getInstance().getVersion(), width / 2, y,
            			17);

                int atY = ((height/2) + (allsportTrails.getHeight()/2)) + 5;

                // Mirror of asY on the lower edge of the circle; anchor 33 puts the terms image's
                // bottom on this y.
                int toY = ((int)Math.sqrt(radiusX2 - ((tos.getWidth()/2)*(tos.getWidth()/2)))) 
            	 + (height/2) + 5;
                if(toY > height) toY = height - 5;
            	// If the next image would reach the top of the terms image, move it up so it ends
            	// 5 px above that image.
            	if( (atY + welvavexOutdoors.getHeight() >= toY - tos.getHeight()) ){
            		atY = toY - tos.getHeight() - welvavexOutdoors.getHeight() - 5;
            	}
            	g.drawImage(welvavexOutdoors, width/2, 
            			  atY,
            			  17);
            	
            	g.drawImage(tos, width/2, toY,
            			33);

            }
        } catch (Throwable e) {
            // Any failure, including a missing image, is logged, and the full area is still
            // reported as laid out.
            Debug.debugWrite("S::P caught: " + e.toString() + ":" + e.getMessage(), true);
        }
        
        return new LayoutInfo(left, top, width, height);
    }

    private void paintNavSplash(GraphicsWrapper g, int left, int top, int width, int height) {
        try {
        	if(("WelvavexOutdoorsBP").equalsIgnoreCase(ConfigurationManager.applicationName.get())){
        		paintNavSplashBP(g, left, top, width, height);
        	}else{
	            title = ResourceManager.getString("welvavexOutdoors");
	            
	            // The splash image is centred one eighth of the way down; the version text is
	            // drawn below it at y + image height + 1, top-anchored.
	            int y= height/8;
	            CustomFont font = StyleSheet.SmallBlackFont;
	            ImageWrapper splashImage = ImageUtil.getImage("img_splash_trimbleoutdoors");
	            ImageWrapper splashTo = ImageUtil.getImage("img_splash_to_splash");
	                            
	            //Paint the "to" image
	            g.drawImage(splashTo, width/2,  
	                height/2, 
	                3); 
	            
	            //paint the splash image
	            g.drawImage(splashImage, width/2,  
	                y, 
	                3); 
	            
	            //adjust y-coordinate for text to display
	            y += splashImage.getHeight() + 1;
	            font.drawString(g, "v"
	                    + Application.getInstance().getVersion(), width / 2, y,
	                    17);
        	}
        } catch (Throwable e) {
            // rendering errors are ignored
        }
    }
    private void paintNavSplashBP(GraphicsWrapper g, int left, int top, int width, int height) {

        Debug.debugWrite("paintNavSplashBP left="+left+" top="+top+"width="+width+" height "+height);
    	try {
            title = ResourceManager.getString("backpacker");
            int y = height/8;
            CustomFont font = StyleSheet.SmallBlackFont;
            ImageWrapper welvavexOutdoorsImage = ImageUtil.getImage("img_splash_trimbleoutdoors_bp");
            ImageWrapper backpackerImage = ImageUtil.getImage("img_splash_backpacker");
            ImageWrapper splashToImage = ImageUtil.getImage("img_splash_to_bp_splash");
                           
            //Paint the "to" image
            g.drawImage(splashToImage, width/2,  
                height/2, 
                3); 
            
            //paint the Backpacker image
            g.drawImage(backpackerImage, width/2,  
                y, 
                3); 
            
            //adjust y-coordinate for text to display
            y += (backpackerImage.getHeight() +1);
            font.drawString(g, "v"
                    + Application.getInstance().getVersion(), width / 2, y,
                    17);

            //The Welvavex Outdoors image is located at the lower right corner
            int spacing = 20;
            // Anchor 40 pins the image's bottom-right corner to the right edge, spacing px above
            // the bottom.
            g.drawImage(welvavexOutdoorsImage, width,  
                               height-spacing, 
                               40); 

        } catch (Throwable e) {
            // rendering errors are ignored
        }
   }

    public void setListener(SuccessFailListener listener) {
        this.listener = listener;
    }

    public void execute(ActionSequence sequence) {
        // The widget must be current before the thread starts so it stays on screen for the whole
        // delay.
        Application.setWidget(this);
        new SplashTimeoutThread(this).start();
    }

    class SplashTimeoutThread extends Thread {
        Splash splash;

        public SplashTimeoutThread(Splash splash) {
            this.splash = splash;
        }

        public void run() {
            try {
                sleep(splash.duration);
            } catch (Exception e) {
                // do nothing
            }
            finally {
                // In finally, so success is reported even if sleep is interrupted.
                splash.listener.success(splash);
            }
        }
    }

    public void back() {}

    /**
     * The splash has no context menu, so return null.
     */
    public ContextMenu getContextMenu() {
        return null;
    }

    /**
     * The splash draws its own full screen with no title or menu bar.
     */
    public boolean showTitle() {
        return false;
    }

    public boolean showMenuBar() {
        return false;
    }
}

package com.welvavex.mobile.android.map.overlays;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvavex.mobile.android.R;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;

/**
 * Popup showing a point of interest's name over the map. It is recentred once the first layout has
 * given it a width.
 */
public class PopupMapInfo {
	
	private PopupWindow actionBarWindow;
    private PointOfInterest poi;
    private int x;
    private int y;

    public PopupMapInfo(Context context, PointOfInterest poi) {
        this.poi = poi; 
        setup(context);
    }

    private void setup(Context context) {
		// Prepare the action bar popup and create the corresponding
		// presentation
    	LayoutInflater inflater = (LayoutInflater) context
				.getSystemService("layout_inflater");

		View view = inflater.inflate(R.layout.map_info_popup, null);

		actionBarWindow = new PopupWindow(context);
		actionBarWindow.setContentView(view);
		// A background is set so the window can react to outside touches and dismiss itself.
		actionBarWindow.setBackgroundDrawable(new BitmapDrawable());
		actionBarWindow.setWidth(LayoutParams.WRAP_CONTENT);
		actionBarWindow.setHeight(LayoutParams.WRAP_CONTENT);
		actionBarWindow.setTouchable(true);
		actionBarWindow.setFocusable(true);
		actionBarWindow.setClippingEnabled(true);
		// Outside touches are delivered as ACTION_OUTSIDE to the interceptor below, which closes
		// the popup.
		actionBarWindow.setOutsideTouchable(true);
		actionBarWindow.setAnimationStyle(
				R.style.Animations_PopUpMenu_Center);

		TextView tv = (TextView)view.findViewById(R.id.info_text);
		tv.setText(poi.getName());

		actionBarWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				// Close this popup on a touch outside of it.
				if (event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE) {
					actionBarWindow.dismiss();
					result = true;
				}
				return result;
			}
		}); // touch interceptor
	}
	
    public void dismiss(){
    	actionBarWindow.dismiss();
    }
	
    /**
     * Set an onclick listener. When this popup is clicked, this listener is called
     * @param l the listener
     */
	public void setOnClickListener(View.OnClickListener l){
		actionBarWindow.getContentView().setOnClickListener(l);
	}

	/**
	 * Show the popup. The popup will not be sized correctly, since its size
     * is not immediately available. The x position will thus be wrong at
     * first, so updatePosition() is posted to run roughly 100ms later.
	 */
	public void show(View parent, int x, int y){
		this.x = x;
		this.y = y;
		// Hidden until updatePosition has recentred it, so the uncentred first placement is never
		// seen.
		actionBarWindow.getContentView().setVisibility(View.INVISIBLE);
		// With no gravity, x and y are placed as given.
		actionBarWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		new Handler().postDelayed(new Runnable(){
			public void run()
			{
				updatePosition();
			}
		}, 100);
        
	}
    
	/**
	 * Centers the popup at the same location it was originally called at.
	 * This runs roughly 100ms after the initial call to show(), because
	 * the width/height values are not known before the initial call.
	 */
    public void updatePosition(){
    	// -1 keeps the current size. Example: content 120 px wide shown at x=300 moves to x=240,
    	// and y is unchanged.
    	actionBarWindow.update(x - actionBarWindow.getContentView().getWidth()/2, y, -1, -1, true);
    	actionBarWindow.getContentView().setVisibility(View.VISIBLE);
    }
}

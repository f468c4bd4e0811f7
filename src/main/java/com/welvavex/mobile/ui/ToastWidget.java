package com.welvavex.mobile.ui;

/**
 * this is a toast widget 
 */
public class ToastWidget extends AlertWidget {
	private int totalDuration;
	private boolean started;
	private volatile boolean displayCompleted;
	
	/**
	 * Constructor for a toast widget 
	 * which displays a message
	 * @param title Title of the toast widget
	 * @param content the displayed message 
	 * @param duration how long the toast is displayed
	 */
	public ToastWidget(String title, String content, int duration) {
		super(title, content, false);
		// title must not be null; an empty title means no title.
		if (title.equals("")) {
			setTitle(null);
		}
		setStandardAlertWidget(false);
		totalDuration = duration;
		
		//default to putting the toast at the bottom
		showAtBottom = true;
	}
	
	/**
	 * this function returns true if the display time for this toast is complete
	 * this function is valid only after startDisplay has been called
	 */
	public boolean isDisplayTimeCompleted(){
		return displayCompleted;
	}
	
	/**
	 * this function starts the timer for the display of the toast widget
	 */
	public void startDisplay(){
		// The timer starts only once; later calls neither restart nor extend it.
		if(started){
			return;
		}
		started = true;
		new Thread(){
			public void run(){
				try{
					// Sleeps totalDuration milliseconds. Even if interrupted, the toast is then
					// marked complete, and callers must poll isDisplayTimeCompleted.
					Thread.sleep(totalDuration); 
				}
				catch(Throwable ex){}
				displayCompleted = true;
					
			}
		}.start();
	}
}

package com.welvavex.mobile.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;

import com.welvavex.mobile.Application;
import com.welvavex.mobile.android.file.SQLiteRecordStore;
import com.welvavex.mobile.android.ui.AndroidApplicationContainer;
import com.welvavex.mobile.android.ui.AndroidImageWrapper;
import com.welvavex.mobile.android.ui.AndroidScreen;
import com.welvavex.mobile.android.utilities.TLog;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.AlertWidget;
import com.welvavex.mobile.ui.ConfirmationWidget;
import com.welvavex.mobile.ui.WidgetHandler;
import com.welvavex.mobile.util.DateTime;

import java.util.Calendar;
import java.util.Vector;

public class WelvavexActivity extends Activity {

	WidgetHandler widgetHandler = null;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Debug.debugWrite("onActivityResult called - "+requestCode+" "+resultCode+" data="+data);
		// 1000 is the request code of a native item
		if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				Debug.debugWrite(" onActivityResult() NATIVE_ITEM");
				if(((AndroidPlatformProvider)Application.getPlatformProvider()).getCurrentNativeItem() == null)
					Debug.debugWrite("onActivityResult() NATIVE_ITEM was null");
				
			} else {
				Debug.debugWrite("onActivityResult() NATIVE_ITEM RESULT is RESULT_CANCELLED ");
			}
		} 
	}
	
	/**
	 * Listener for when the context menu is selected on the softkeys
	 * This calls the containers commandAction method for the appropriate
	 * softkey binding
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		// The item id is the label index assigned in onCreateContextMenu.
		return ((AndroidApplicationContainer)Application.getApplicationContainer()).contextMenuItemSelected(item.getItemId());
	}
	
	/**
	 * Listener for when context menu is closed
	 * If the context menu is closed we need to notify the container
	 */
	@Override
	public void onContextMenuClosed(Menu menu) {
		Debug.debugWrite("WelvavexActivity:onContextMenuClosed called calling setContextMenuOpen(fasle)");
		super.onContextMenuClosed(menu);
		Application.getApplicationContainer().setContextMenuOpen(false);
	}
	
	/**
	 * This is called when a the context menu is created (shown)
	 * 
	 * On a screen the menu is not shown while the user is dragging
	 * or while a modal dialog is shown.
	 * 
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Debug.debugWrite("WelvavexActivity:onCreateContextMenu ");
		boolean showMenu = true;
		// Menus on other views are always shown.
		if(v instanceof AndroidScreen ) { //  only show menu if no drag started and no modal dialog is shown
			 showMenu = !((AndroidScreen)v).dragStarted && !Application.getApplicationContainer().isModalDialogShown();
		}
		if(showMenu) {
			((AndroidApplicationContainer)Application.getApplicationContainer()).createContextMenu();
			Vector contextMenuLabels = ((AndroidApplicationContainer)Application.getApplicationContainer()).getContextMenuLabels();
			int i = 0;
			String item;
			if (contextMenuLabels != null && contextMenuLabels.size() != 0) {
				int id = 0;
				char order = 1;
				// Ids start at 0, so each item id equals the label's position in
				// contextMenuLabels. onContextItemSelected passes that id back to the container.
				int size = contextMenuLabels.size();// need to do this - otherwise 
				// dynamic adding will keep growing menu list
				while (i < size) {
					Debug.debugWrite("WelvavexActivity:on createctxt menu: label: "+ contextMenuLabels.elementAt(i));
					item = (String) contextMenuLabels.elementAt(i);
					menu.add(0, id++, order++, item);
					i++;
				}
				if(size > 0) {
					String contextMenuTitle = ((AndroidApplicationContainer)Application.getApplicationContainer()).getContextMenuTitle();
					if(contextMenuTitle != null) {
						Debug.debugWrite("WelvavexActivity:on createctxt menu: title: "+ contextMenuTitle);
						menu.setHeaderTitle(contextMenuTitle);
					}
					// Marked open only when at least one label was added; onContextMenuClosed
					// resets it.
					Application.getApplicationContainer().setContextMenuOpen(true);
				}
			}
		}
	}
	
	  private static final int DATE_DIALOG_ID = 1;
	  private int mYear;
	  private int mMonth;
	  private int mDay;
	  private DatePickerDialog.OnDateSetListener mDateSetListener =
	            new DatePickerDialog.OnDateSetListener() {
	                public void onDateSet(DatePicker view, int year, 
	                                      int monthOfYear, int dayOfMonth) {
	                	Debug.debugWrite("WelvavexActivity.onDateSet="+mDay+" mMonth="+mMonth+" mYear"+mYear);
	                	mYear = year;
	                    mMonth = monthOfYear;
	                    mDay = dayOfMonth;
	                    Debug.debugWrite("WelvavexActivity.onDateSet="+mDay+" mMonth="+mMonth+" mYear"+mYear);
	                    // Notifies the handler passed to the most recent openDateWidget call, which
	                    // reads the date with getSelectedDate.
	                    widgetHandler.closed(null);
	                }
	            };
	
	/**
	 * This is called when we are asked to create a dialog.
	 * Creates the date picker dialog, or a dialog for the alertWidget registered
	 * under the given id.
	 * 
	 * Note: if there is no matching alertWidget, no dialog is created and null is returned.
	 * 
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Looked up for every id, including DATE_DIALOG_ID. The date check comes first, so id 1
		// always yields the date picker even if a widget is registered under it.
		final AlertWidget alertWidget = ((AndroidApplicationContainer)Application.getApplicationContainer()).getAlertWidget(id);
		AlertDialog alertDialog = null;
		if (id == DATE_DIALOG_ID) {
		   Debug.debugWrite("WelvavexActivity.onCreateDialog="+mDay+" mMonth="+mMonth+" mYear"+mYear);
		   alertDialog = new DatePickerDialog(WelvavexActivity.this,
	                mDateSetListener,
	                mYear, mMonth, mDay);	   
		}
		else if (alertWidget != null && id == alertWidget.hashCode()) {
			Debug.debugWrite("WelvavexActivity.onCreateDialog for alertWidget="+id);
			if (alertWidget instanceof ConfirmationWidget) {
				 final ConfirmationWidget confirmationWidget = (ConfirmationWidget) alertWidget;
				 alertDialog = 
						 new AlertDialog.Builder(this)
				        .setTitle(alertWidget.getTitle())
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .setMessage(alertWidget.getMessage())
				        .setNegativeButton(confirmationWidget.getNoText(), new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				        	    Debug.debugWrite("negative button dialog="+dialog+"which button="+whichButton+"action="+confirmationWidget.getConfirmAction());
				        	    confirmationWidget.getListener().confirmAction(false, confirmationWidget.getConfirmAction());
				        	    removeModalDialog(id);
				            }
				        })
				        .setPositiveButton(confirmationWidget.getYesText(), new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				        	    Debug.debugWrite("positive button dialog="+dialog+"which button="+whichButton+"action="+confirmationWidget.getConfirmAction());
				        	    confirmationWidget.getListener().confirmAction(true,confirmationWidget.getConfirmAction());
				        	    removeModalDialog(id);
				            }
				        })
				        .setCancelable(false)
				        .create();
			} else {		 
				alertDialog = new AlertDialog.Builder(this)
				.setTitle(alertWidget.getTitle())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(alertWidget.getMessage())
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(alertWidget.getAlertListener() != null) {
							Debug.debugWrite("positive button dialog="+dialog+"which button="+whichButton+"action=ok");
							alertWidget.getAlertListener().confirmAction(true,"ok");
						}
						// Runs even when there is no alert listener, so the modal flag is always
						// cleared.
						removeModalDialog(id);
					}
				}).setCancelable(false).create();
			}
		}
		return alertDialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The instance is destroyed before it is deleted. The null check lets a repeated destroy
		// skip both, while the database is closed in every case.
		if(Application.getInstance() != null) {
			Application.getInstance().destroyApp(true);
			Application.deleteInstance();
		}
		SQLiteRecordStore.closeDB();
		TLog.log("WelvavexActivity onDestroy");
	}
	
	/**
	 * The hardware back key is passed to the container instead of exiting the window;
	 * all other keys are ignored here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		TLog.log("WelvavexActivity onKeyDown keyCode: ",new Integer(event.getKeyCode()));
		// super.onKeyDown is never called, so the default back handling does not run. Repeats of a
		// held back key are ignored, and every other key returns false as unhandled.
		if( keyCode == KeyEvent.KEYCODE_BACK && 
				event.getRepeatCount() == 0 ) {
			// If the keypress came from a hardware device and in a modal state, 
			// keyPressed will act upon it by considering it to be a left soft key.
			return Application.getApplicationContainer().keyPressed(keyCode);
		}

		return false;
	}
	
	/**
	 * Action when a option menu item is selected
	 * Note: this behaves in a similar way to a context menu item selection 
	 * although it is shown on the Menu key (left soft key) (not other key)
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Debug.debugWrite("onOptionsItemSelected: "+item.getItemId());
		// item.getItemId() is the id assigned in onPrepareOptionsMenu
		return ((AndroidApplicationContainer)Application.getApplicationContainer()).menuItemSelected(item.getItemId());
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Labels and icons are parallel vectors indexed alike; a null icon entry means no icon.
		Vector<String> commandLabels = ((AndroidApplicationContainer)Application.getApplicationContainer()).getCommandLabels();
		Vector commandIcons = ((AndroidApplicationContainer)Application.getApplicationContainer()).getCommandIcons();
		((AndroidApplicationContainer)Application.getApplicationContainer()).getCommandObjects();
		int size = commandLabels.size();
		if(size > 0) {
			Debug.debugWrite("onPrepareOptionsMenu popupmenu size: "+Integer.toString(size));
			// The menu is cleared only when there are commands; returning false below keeps the
			// menu from showing.
			menu.clear();
			int id = 0;
			char order = 1;
			for (int i = 0 ; i < size ; i ++) {
				int groupId = 0;
				int itemId = id++;
				int oid = order++;
				CharSequence title = (CharSequence)commandLabels.elementAt(i);
				MenuItem mi = menu.add(groupId, itemId, oid, title);
				//  Set icon?
				if (commandIcons.elementAt(i) != null) {
					// A failed icon load leaves the item without an icon and does not stop the
					// loop.
					try {
						AndroidImageWrapper icon = (AndroidImageWrapper)Application.getPlatformProvider().createImage((String)commandIcons.elementAt(i));
						BitmapDrawable bmpD = new BitmapDrawable(icon.getImage());
						mi.setIcon(bmpD);
					} catch (Exception e) { e.printStackTrace();}
				}
			}
			
			return true;
		}
		Debug.debugWrite("onPrepareOptionsMenu popupmenu size = 0 ");
		return false;
	}
	
	/**
	 * We do not use any search - stop the default action 
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	public void openDateWidget(WidgetHandler widgetHandler) {
		this.widgetHandler = widgetHandler;
		  // The fields must be set before showDialog, because onCreateDialog builds the picker
		  // from them. MONTH is zero-based, the same as the picker's monthOfYear.
		  final Calendar c = new DateTime().getCalendar();
		  mMonth = c.get(Calendar.MONTH);
          mYear = c.get(Calendar.YEAR);
          mDay = c.get(Calendar.DAY_OF_MONTH);
          Debug.debugWrite("WelvavexActivity.openDateWidget="+mDay+" mMonth="+mMonth+" mYear"+mYear);
		  removeDialog(DATE_DIALOG_ID);
		  showDialog(DATE_DIALOG_ID);
	}

	/**
	 * @return the date last picked in the date widget opened by openDateWidget
	 */
	public Calendar getSelectedDate() {
		Calendar c = new DateTime().getCalendar();
		c.set(mYear, mMonth, mDay);
		return c;
	}
	
	public void openSettings() {
		Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(settingsIntent);
	}

	/**
	 * Clears the modal flag first so onCreateContextMenu can show menus again. removeDialog drops
	 * the managed dialog, so the next showDialog with this id calls onCreateDialog again with the
	 * widget's current text.
	 */
	public void removeModalDialog(int id) {
	   ((AndroidApplicationContainer)Application.getApplicationContainer()).setShowModalDialog(false);
	   super.removeDialog(id);
	}
	
}

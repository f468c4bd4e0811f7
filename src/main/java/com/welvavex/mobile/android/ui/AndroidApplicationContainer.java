/*
 * Adapts the shared frame container to an Android Activity. Menus, dialogs, toasts, repaints and
 * pointer events are posted through updateHandler, so they run on the thread that built the
 * container. The options menu and context menu are held as parallel vectors: updateCommands and
 * createContextMenu fill them from the current widget, the Activity's menu code reads labels and
 * icons, and menuItemSelected or contextMenuItemSelected map a chosen index back to its object.
 * Submenus set openSubMenu so the next createContextMenu keeps the chosen menu rather than
 * fetching the widget's own. AlertWidgets are stored by hashCode, which also serves as the
 * Activity dialog id.
 */
package com.welvavex.mobile.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.Toast;

import com.welvavex.mobile.DisplayScreen;
import com.welvavex.mobile.IConfirmationListener;
import com.welvavex.mobile.debug.Debug;
import com.welvavex.mobile.ui.AlertWidget;
import com.welvavex.mobile.ui.ConfirmationWidget;
import com.welvavex.mobile.ui.ContextMenu;
import com.welvavex.mobile.ui.FrameApplicationContainer;
import com.welvavex.mobile.ui.FrameWidget;
import com.welvavex.mobile.ui.List;
import com.welvavex.mobile.ui.ListWidget;
import com.welvavex.mobile.ui.PopupMenu;
import com.welvavex.mobile.ui.PrimaryWidget;
import com.welvavex.mobile.ui.TabbedCollectionWidget;
import com.welvavex.mobile.ui.Widget;
import com.welvavex.mobile.ui.widgets.SubMenuScreen;

import java.util.Vector;

/**
 * Application container that wraps the native Android side. It forwards most messages on,
 * but manages native-specific things like menus and dialogs, and performs things like
 * {@link #repaint()} and pointer events within the UI thread.
 */
@SuppressWarnings("boxing")
public class AndroidApplicationContainer extends FrameApplicationContainer
{
	/**
	 * Message code handled by updateHandler to close the Activity's options menu.
	 */
	public static final int CLOSE_MENU = 4920;
	/**
	 * Message code that makes updateHandler repaint the canvas; repaint() sends it.
	 */
	public static final int UPDATE_VIEW = 4919;
	private PopupMenu currentMenu = null;
	private ContextMenu currentContextMenu = null;
	private ListWidget menuItemList = null;
	private ListWidget contextMenuItemList = null;
	/**
	 * Parallel vectors: index i of commandLabels, commandIcons, commandIdentifiers and
	 * commandItems all describe the same options-menu entry.
	 */
	private Vector<String> commandLabels, commandIcons;
	private Vector<Object> commandIdentifiers, commandItems, contextMenuIdentifiers;
	public Activity activity = null;
	/**
	 * Alert widgets keyed by hashCode, the same number passed to showDialog and removeDialog;
	 * created lazily by whichever method needs it first.
	 */
	private SparseArray<AlertWidget> mAlertWidgets;
	/**
	 * When true, createContextMenu keeps currentContextMenu as set by a submenu selection instead
	 * of asking the widget for its root context menu.
	 */
	public boolean openSubMenu;
	public static PrimaryWidget sWidget;
	private ProgressDialog mProgressDialog;
	/**
	 * A Handler built with no Looper argument binds to the looper of the constructing thread, so
	 * every message and posted runnable here runs on that thread.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == CLOSE_MENU)
			{
				try
				{
					activity.closeOptionsMenu();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else if (msg.what == UPDATE_VIEW)
			{
				canvas.repaint();
			}
			super.handleMessage(msg);
		}
	};

	protected boolean modalDialogOpen = false;

	/**
	 * Builds an indeterminate, cancelable progress dialog on first use and re-shows the same
	 * instance afterwards.
	 */
	final Runnable mShowDialog = new Runnable() {

		@Override
		public void run() {
			if (mProgressDialog == null)
				mProgressDialog = ProgressDialog.show(activity, "Please Wait",
						"Processing...", true, true);
			else
			{
				mProgressDialog.show();
			}
		}
	};

	/**
	 * Instantiates a new application container.
	 * 
	 * @param canvas
	 *            the canvas
	 * @param activity
	 *            the activity
	 */
	public AndroidApplicationContainer(DisplayScreen canvas,Activity activity)
	{
		super(canvas);
		this.canvas = canvas;
		this.activity = activity;
		this.canvas.initFonts();

		commandLabels = new Vector<String>();
		commandIcons = new Vector<String>();
		commandIdentifiers  = new Vector<Object>();
		commandItems = new Vector<Object>();
		contextMenuIdentifiers = new Vector<Object>();
		softKeysEnabled = false;
		// These static flags change behaviour for every list, tabbed widget and frame in the
		// process, not just this container.
		List.DEFAULT_WRAP_BEHAVIOR=false;
		TabbedCollectionWidget.ALLOW_WRAPPING = false;
		FrameWidget.SHOW_MENU_WITH_SINGLE_ITEM=true;
	}

	private String getContextMenuItemLabel(Object item) {
		String ret = item.toString();
		if(item != null && item instanceof ContextMenu)
		{
			ret = ((ContextMenu) item).getContextMenuLabel();
		}
		return ret;
	}

	private String getMenuItemLabel(Object item) {
		String ret = item.toString();
		if(item != null && item instanceof PopupMenu)
		{
			ret = ((PopupMenu) item).getMenuLabel();
		}
		return ret;
	}

	/**
	 * Rebuilds the options-menu vectors from the current widget's PopupMenu; refreshMenu calls
	 * this before delegating to the superclass.
	 */
	private void updateCommands()
	{
		Debug.debugWrite("AAC: updateCommands()");
		try{
			commandLabels.removeAllElements();
			commandIcons.removeAllElements();
			commandIdentifiers.removeAllElements();
			commandItems.removeAllElements();
			if(frames!=null)
			{
				PrimaryWidget w = frames.getWidget();
				if(w!=null)
				{
					currentMenu = w.getMenu();


					if (currentMenu!=null) {

						menuItemList = new ListWidget(1,false);

						currentMenu.addMenuItems(menuItemList);

						int len = menuItemList.getSize();
						for (int x=0; x < len; x++)
						{
							Object[] item = menuItemList.getItem(x);
							// A one-element item is a label object with no icon; a two-element
							// item holds the icon first and the label object second. For example,
							// {"ic", menu} gives icon "ic" and label menu.getMenuLabel().
							if (item.length == 1)
							{
								commandLabels.add(getMenuItemLabel(item[0]));
								commandItems.add(item[0]);
								commandIcons.add(null);
							}
							else if (item.length == 2)
							{
								commandIcons.add(item[0].toString());
								commandLabels.add(getMenuItemLabel(item[1]));
								commandItems.add(item[1]);
							}
							// Identifiers are added for every item regardless of its length.
							commandIdentifiers.add(menuItemList.getIdentifier(x));
						}

					}
					else {
						menuItemList = null;
					}


				}
			}
		}
		catch (NullPointerException ex){
			ex.printStackTrace();
		}
	}


	@Override
	public AlertWidget alert(final String title, final String message) {


		// Shown as a toast, not a dialog, so the method returns null straight away and nothing
		// blocks.
		updateHandler.post(new Runnable(){

			@Override
			public void run() {
				String messageToDisplay = message;
				if(title != null && !title.equals(""))
				{
					messageToDisplay = title + ": " + message;
				}
				Toast.makeText(activity, messageToDisplay, Toast.LENGTH_LONG).show();

				// A message over 150 characters is queued as a second identical long toast,
				// keeping it visible for two toast durations.
				if(messageToDisplay.length() > 150)
				{
					Toast.makeText(activity, messageToDisplay, Toast.LENGTH_LONG).show();
				}

			}


		});

		return null;
	}


	/**
	 * Closes the system options menu on the UI thread.
	 */
	@Override
	public void closeMenu() {
		Message msg = new Message();
		msg.what = CLOSE_MENU;
		updateHandler.sendMessage(msg);
	}

	@Override
	public void closeModalDialog(Widget aWidget) {
		// Uses the hashCode given to showDialog as the dialog id; the flag is cleared here, while
		// it is set only inside the posted runnable.
		activity.removeDialog(aWidget.hashCode());
		modalDialogOpen = false;
	}

	@Override
	public void confirm(final String title, final String message,
			final IConfirmationListener confirmationListener,final String ok) {

		final AlertWidget alertWidget = new ConfirmationWidget(title, message, confirmationListener,ok);



		if(mAlertWidgets ==null)
			mAlertWidgets = new SparseArray<AlertWidget>();

		// Registered before the post, so the widget is already in mAlertWidgets when the dialog
		// for this id is created.
		mAlertWidgets.put(alertWidget.hashCode(), alertWidget);

		updateHandler.post(new Runnable() {
			@Override
			public void run()
			{

				// Set on the handler thread, so pointer events that arrive before this runnable
				// runs are still forwarded.
				modalDialogOpen = true;

				activity.showDialog(alertWidget.hashCode());

			}
		});
	}

	/**
	 * Returns true for any index inside contextMenuIdentifiers, even when currentContextMenu is
	 * null and nothing is done.
	 */
	public boolean contextMenuItemSelected(int itemIndex) {
		Debug.debugWrite("AndroidApplicationContainer: contextMenuItemSelected(): index=" + itemIndex);
		boolean result = false;
		if(itemIndex < contextMenuIdentifiers.size()){
			result=true;
			if (currentContextMenu!=null) {
				if(contextMenuIdentifiers.get(itemIndex) instanceof ContextMenu)
				{
					// A nested ContextMenu becomes current; the menu is closed and reopened with
					// openSubMenu true, so createContextMenu builds the nested menu's items.
					currentContextMenu = (ContextMenu) contextMenuIdentifiers.get(itemIndex);
					contextMenuIdentifiers.removeAllElements();
					activity.closeContextMenu();
					openSubMenu = true;
					activity.openContextMenu((AndroidScreen)getDisplayScreen());
						
				}
				else
				{
					openSubMenu = false;
					currentContextMenu.contextMenuItemSelected(1, contextMenuIdentifiers.get(itemIndex));
					contextMenuIdentifiers.removeAllElements();
				}
			}
		}
		return result;
	}



	/**
	 * Fills contextMenuItemList and contextMenuIdentifiers; getContextMenuLabels and
	 * contextMenuItemSelected read them by the same index.
	 */
	public void createContextMenu() {


		if(frames!=null)
		{
			PrimaryWidget w = frames.getWidget();
			Debug.debugWrite("AAC: createContextMenu: current w is: " + w.getClass().getName());
			// Only a fresh open, not a submenu reopen, replaces currentContextMenu with the
			// widget's root context menu.
			if(!openSubMenu)
			{
				currentContextMenu = w.getContextMenu();
				contextMenuIdentifiers.removeAllElements();
			}
			
			if (currentContextMenu!=null) {


				contextMenuItemList = new ListWidget(1,false);
				contextMenuIdentifiers.removeAllElements();
				Debug.debugWrite("AAC: createContextMenu: adding items into list widget");
				currentContextMenu.addContextMenuItems(contextMenuItemList);

				int len = contextMenuItemList.getSize();
				Debug.debugWrite("AAC: createContextMenu: len: " + len);
				for (int x=0; x < len; x++)
				{
					Debug.debugWrite("AAC: createContextMenu: item: " + contextMenuItemList.getIdentifier(x).getClass().getName());
					contextMenuIdentifiers.add(contextMenuItemList.getIdentifier(x));
				}

			}
			else {
				contextMenuItemList = null;
			}
		}
	}
	@Override
	public void dismissProgressDialog() {
		updateHandler.post(new Runnable() {

			@Override
			public void run() {

				if (mProgressDialog != null)
					mProgressDialog.dismiss();

			}
		});
	}


	@Override
	public void displayModalDialog(final Widget modalWidget) {
		if(modalWidget instanceof AlertWidget)
		{

			if(mAlertWidgets ==null)
				mAlertWidgets = new SparseArray<AlertWidget>();

			mAlertWidgets.put(modalWidget.hashCode(), (AlertWidget)modalWidget);
			updateHandler.post(new Runnable() {
				@Override
				public void run()
				{
					modalDialogOpen = true;
					activity.showDialog(modalWidget.hashCode());

				}
			});
		}
		else
			super.displayModalDialog(modalWidget);
	}

	@Override
	public void displayProgressDialog() {
		updateHandler.post(mShowDialog);
	}

	public Activity getActivity()
	{
		return this.activity;
	}

	/**
	 * One-shot lookup: the entry is removed, so a second call with the same key returns null.
	 */
	public AlertWidget getAlertWidget(int hashCode)
	{
		if(mAlertWidgets ==null)
			mAlertWidgets = new SparseArray<AlertWidget>();

		AlertWidget ret = mAlertWidgets.get(hashCode);
		mAlertWidgets.remove(hashCode);
		return ret;
	}
	/**
	 * @return the commandIcons
	 */
	public Vector<String> getCommandIcons() {
		return commandIcons;
	}
	/**
	 * @return the commandLabels
	 */
	public Vector<String> getCommandLabels() {
		return commandLabels;
	}
	/**
	 * @return the command identifiers
	 */
	public Vector<Object> getCommandObjects() {
		return commandIdentifiers;
	}

	public Vector<String> getContextMenuLabels() {
		Debug.debugWrite("AAC: getContextMenuLabels: ");
		Vector labels = new Vector<String>();
		if (contextMenuItemList!=null) {
			int len = contextMenuItemList.getSize();
			Debug.debugWrite("AAC: getContextMenuLabels: len: " + len);
			for (int i = 0; i < len; i++)
			{
				Object[] item = contextMenuItemList.getItem(i);
				// Only the first element of each context-menu item is used as its label.
				labels.add(getContextMenuItemLabel(item[0]));
				Debug.debugWrite("AAC: getContextMenuLabels: label: " + (String)labels.elementAt(i));
			}
			return labels;
		}

		return labels;
	}

	public String getContextMenuTitle() {
		Debug.debugWrite("AAC: getContextMenuTitle");
		if (currentContextMenu!=null) {
			return currentContextMenu.getContextMenuTitle();
		}
		return null;
	}



	@Override
	public boolean isModalDialogShown() {
		return modalDialogOpen;
	}

	public boolean menuItemSelected(int itemIndex)
	{

		Debug.debugWrite("AndroidApplicationContainer: menuItemSelected(): index=" + itemIndex + "size=" + commandIdentifiers.size());

		boolean result = false;

		// Dispatch uses commandItems to choose the action, but commandIdentifiers supplies the
		// value passed to currentMenu.menuItemSelected.
		if(itemIndex < commandIdentifiers.size()){
			result=true;
			if (currentMenu!=null) {

				Debug.debugWrite("AAC: current Menu is from :" + currentMenu.getClass() + " commandIdentifiers.get(indx)=" + commandIdentifiers.get(itemIndex).getClass());

				if(commandItems.get(itemIndex) instanceof ContextMenu)
				{
					// A ContextMenu entry closes the options menu and reopens it as a context menu
					// in submenu mode.
					currentContextMenu = (ContextMenu) commandItems.get(itemIndex);
					activity.closeOptionsMenu();
					openSubMenu = true;
					activity.openContextMenu((AndroidScreen)getDisplayScreen());
						
				}
				else if(commandItems.get(itemIndex) instanceof PopupMenu)
				{
					PopupMenu menuToOpen = (PopupMenu) commandItems.get(itemIndex);
					Debug.debugWrite("Calling popupmenu=" + menuToOpen.getClass());
					// A PopupMenu entry opens as a SubMenuScreen over the current widget instead
					// of a native menu.
					SubMenuScreen.openSubMenu(menuToOpen, this.getWidget());
				}
				else
					Debug.debugWrite("Return from MenuItemSelected=" + currentMenu.menuItemSelected(1, commandIdentifiers.get(itemIndex)));
			}
		}
		return result;
	}

	@Override
	public void openContextMenu() {
		activity.openContextMenu((AndroidScreen) this.getDisplayScreen());
	}

	public boolean openMenu() {
		return frames.openMenu();
	}

	@Override
	public void pointerActivated(final int x, final int y) {
		// Pointer events are dropped while a modal dialog is marked open; otherwise the superclass
		// handler runs on the handler thread. The dragged, pressed and released methods follow the
		// same pattern.
		if(!isModalDialogShown())
		{
			updateHandler.post(new Runnable() {
				@Override
				public void run() {
					AndroidApplicationContainer.super.pointerActivated(x, y);
				}

			});

		}
	}

	@Override
	public void pointerDragged(final int x, final int y) {
		if(!isModalDialogShown())
		{
			updateHandler.post(new Runnable() {
				@Override
				public void run() {
					AndroidApplicationContainer.super.pointerDragged(x, y);
				}

			});

		}
	}

	@Override
	public void pointerPressed(final int x, final int y) {
		if(!isModalDialogShown())
		{
			updateHandler.post(new Runnable() {
				@Override
				public void run() {
					AndroidApplicationContainer.super.pointerPressed(x, y);
				}

			});

		}
	}

	@Override
	public void pointerReleased(final int x, final int y) {
		if(!isModalDialogShown())
		{
			updateHandler.post(new Runnable() {
				@Override
				public void run() {
					AndroidApplicationContainer.super.pointerReleased(x, y);
				}

			});

		}
	}


	/**
	 * Posts a runnable to the UI thread.
	 */
	public void post(Runnable r)
	{
		updateHandler.post(r);
	}

	@Override
	public void refreshMenu() {
		// Vectors are rebuilt first, so the superclass refresh sees the current widget's commands.
		updateCommands();

		super.refreshMenu();
	}

	@Override
	public void repaint()
	{
		// Posted rather than called directly, so canvas.repaint always runs on the handler's
		// thread.
		Message msg = new Message();
		msg.what = UPDATE_VIEW;
		updateHandler.sendMessage(msg);
	}

	@Override
	public void setContextMenuOpen(boolean contextMenuOpen) {
		super.setContextMenuOpen(contextMenuOpen);

		if(!contextMenuOpen)
		{
			// Closing the context menu ends submenu mode, so the next open starts from the
			// widget's root context menu.
			openSubMenu = false;
		}
	}
	/**
	 * Clearing this flag makes the pointer methods forward events again.
	 */
	public void setShowModalDialog(boolean dialogShown)
	{
		modalDialogOpen = dialogShown;
	}

	@Override
	public void setTitle(String title) {
		activity.setTitle(title);
	}

	@Override
	public void toast(String title, String message, int duration) {
		// The duration argument is ignored; alert always shows long toasts.
		alert(title, message);
	}
}

package com.welvavex.mobile;

import com.welvavex.mobile.exceptions.InvalidCredentialsException;
import com.welvavex.mobile.ui.ApplicationContainer;
import com.welvavex.mobile.ui.PrimaryWidget;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

/**
 * This abstract class represents a base Java application. It provides core
 * functionality for application development; specifically it provides ways to
 * perform a global confirmation or notification action.
 */
public abstract class Application implements IConfirmationListener
{
	public static ApplicationContainer applicationContainer;
	public static ApplicationContainer externalContainer;
	private static Application instance = null;
	public static PlatformProvider platformProvider;
	private static boolean closed = false;
	private static String ACTION_QUIT = "quit";
	/**
	 * Shared by all instances. addElement does not check for duplicates, so a listener added twice
	 * gets each event twice; removeElement drops only the first equal entry.
	 */
	private static Vector eventListeners = new Vector();

	/**
	 * Closes the application properly. This method will call onBeforeClose
	 * which will perform cleanup operations.
	 */
	public static void close()
	{
		// onBeforeClose, and so event 2, runs on every call; the closed flag only keeps closeApp
		// from running twice. With no instance set this throws NullPointerException.
		if (getInstance().onBeforeClose())
		{
			if (!closed)
			{
				// closeApp runs before the flag is set, so if it throws the flag stays false and a
				// later close tries again.
				platformProvider.closeApp();
				closed = true;
			}
		}
	}

	/**
	 * Deletes the singleton instance of the Application class. Calling any
	 * methods that require an instance after this has been called
	 * <i>may</i> result in a
	 * NullPointerException.
	 */
	public static void deleteInstance()
	{
		if (instance != null)
		{
			// Clearing the instance lets setInstance accept a new one.
			instance = null;
		}
	}

	/**
	 * Returns the container for widgets that require the entire screen to render content.
	 * 
	 * @return The application container.
	 * @see ApplicationContainer
	 */
	public static ApplicationContainer getApplicationContainer()
	{
		return applicationContainer;
	}

	/**
	 * Returns the container for non-application widgets like a dialog or pop up widget.
	 * 
	 * @return The dialog container.
	 * @see ApplicationContainer
	 */
	public static ApplicationContainer getExternalContainer()
	{
		return externalContainer;
	}

	/**
	 * Returns the instance of the application that is currently being executed.
	 * 
	 * @return The application.
	 */
	public static Application getInstance()
	{
		return instance;
	}

	/**
	 * Returns the platform specific provider for platform specific methods.
	 * 
	 * @return The platform provider.
	 */
	public static PlatformProvider getPlatformProvider()
	{
		return platformProvider;
	}

	/**
	 * Registers an event listener.
	 * 
	 * @param eventListener
	 *            The listener to add.
	 */
	public static void registerEventListener(ApplicationEventListener eventListener)
	{
		eventListeners.addElement(eventListener);
	}

	/**
	 * Removes an event listener if the listener currently exists.
	 * 
	 * @param eventListener
	 *            The listener to remove.
	 */
	public static void removeEventListener(ApplicationEventListener eventListener)
	{
		eventListeners.removeElement(eventListener);
	}

	/**
	 * Repaints the current application widget.
	 */
	public static void repaint()
	{
		getApplicationContainer().repaint();
	}

	/**
	 * Set the container for widgets that require the entire screen to render
	 * content.
	 * 
	 * @param applicationContainer
	 *            The application container.
	 * @see ApplicationContainer
	 */
	public static void setApplicationContainer(ApplicationContainer applicationContainer)
	{
		Application.applicationContainer = applicationContainer;
	}

	/**
	 * Sets the singleton instance of the application class. This method can
	 * only
	 * be called once and must be called before any Application class methods
	 * are
	 * used.
	 * 
	 * @param instance
	 *            The application instance.
	 */
	public static void setInstance(Application instance)
	{
		// A second call without deleteInstance throws, even for the same object.
		if (Application.instance != null)
		{
			throw new RuntimeException("Only one instance of an application can be set.");
		}

		Application.instance = instance;
		// Resets the flag so a new instance can close even after an earlier one did.
		Application.closed = false;
	}

	/**
	 * Sets the platform specific provider for platform specific methods.
	 * 
	 * @param platformProvider
	 *            The platform specific implementation.
	 */
	public static void setPlatformProvider(PlatformProvider platformProvider)
	{
		Application.platformProvider = platformProvider;
	}

	/**
	 * Shows a widget that almost always displays the data for the application.
	 * 
	 * @param widget
	 *            The widget to display.
	 */
	public static void setWidget(PrimaryWidget widget)
	{
		applicationContainer.setWidget(widget);
	}

	/**
	 * Creates a new application instance.
	 * 
	 * @param applicationContainer
	 *            The application container.
	 * @param externalContainer
	 *            The external container.
	 */
	protected Application(ApplicationContainer applicationContainer, ApplicationContainer externalContainer)
	{
		// Overwrites the static containers, including any set earlier through
		// setApplicationContainer.
		Application.applicationContainer = applicationContainer;
		Application.externalContainer = externalContainer;
		notifications = new Vector();
	}

	/**
	 * 
	 * @see com.welvavex.mobile.IConfirmationListener#confirmAction(boolean,
	 *      java.lang.String)
	 */
	public void confirmAction(boolean isAffirmative, String name)
	{
		// Compared by reference, so only the ACTION_QUIT object that confirmExit passes matches;
		// other names are ignored.
		if (name == ACTION_QUIT)
		{
			if (isAffirmative)
			{
				close();
			}
		}
	}

	/**
	 * Displays the confirm dialog for exiting the application.
	 */
	public void confirmExit()
	{
		getApplicationContainer().confirm("Quit?", "Are you sure you want to quit?", this, ACTION_QUIT);
	}

	/**
	 * Called when the application is destroyed; runs onBeforeClose. Only the
	 * close method should be used to terminate the application.
	 * 
	 * @param unconditional
	 *            This argument is ignored.
	 * 
	 * @see #close()
	 */
	public void destroyApp(boolean unconditional)
	{
		// The return value is ignored and closeApp is not called; listeners still get event 2.
		this.onBeforeClose();
	}

	/**
	 * Returns the name of the application.
	 * 
	 * @return The name.
	 */
	public abstract String getName();

	/**
	 * Returns the display name of the application.
	 * 
	 * @return The display name.
	 */
	public abstract String getDisplayName();

	/**
	 * Returns the version of the application.
	 * 
	 * @return The version.
	 */
	public abstract String getVersion();

	/**
	 * Returns the full version of the application that includes extra
	 * information.
	 * 
	 * @return The full version.
	 */
	public abstract String getFullVersion();

	/**
	 * Returns the token that can be used to complete Server Side Authentication to Ionix.
	 */
	public abstract String getAuthToken() throws InvalidCredentialsException, WelvavexException;

	/**
	 * Shows a user notification message.
	 * 
	 * @param title
	 *            The title; not used.
	 * @param message
	 *            The message.
	 * @param delay
	 *            How long to show the message; not used.
	 */
	public void notifyUser(String title, String message, int delay)
	{
		// The message is queued and stays until removed, e.g. by a UserNotificationRemover run
		// with the same text.
		notifications.addElement(message);
		repaintNotifier();
	}

	/**
	 * Called when the application should be closed and all resources released.
	 * 
	 * @return <b>true</b> if the application should be closed.
	 */
	public boolean onBeforeClose()
	{
		// Listeners are notified on every call before the result is returned; an override
		// returning false stops close from calling closeApp.
		for (Enumeration e = eventListeners.elements(); e.hasMoreElements();)
		{
			// 2: application exit
			((ApplicationEventListener) e.nextElement()).appEvent(2);
		}

		return true;
	}

	/**
	 * Called when external network request has completed and the user needs to
	 * be
	 * allowed to interact with the application.
	 */
	public abstract void onNetworkComplete();

	/**
	 * Called when an external network request needs to be initiated to disable
	 * the user from interacting with the application. For example, a loading
	 * dialog
	 * should be shown.
	 */
	public abstract void onNetworkRequest();

	/**
	 * Pauses the application.
	 */
	public void pauseApp()
	{
		for (Enumeration e = eventListeners.elements(); e.hasMoreElements();)
		{
			// 3: application pause
			((ApplicationEventListener) e.nextElement()).appEvent(3);
		}
	}

	private Vector notifications;

	protected void repaintNotifier()
	{
		for (int i = 0; i < notifications.size(); ++i)
		{
		}
	}

	/**
	 * Starts the application.
	 */
	public void startApp()
	{
		for (Enumeration e = eventListeners.elements(); e.hasMoreElements();)
		{
			// 1: application start
			((ApplicationEventListener) e.nextElement()).appEvent(1);
		}
	}

	/**
	 * Removes a user notification message when run.
	 */
	public class UserNotificationRemover extends TimerTask
	{
		private String message;

		public UserNotificationRemover(String message)
		{
			this.message = message;
		}

		/**
		 * 
		 * @see java.util.TimerTask#run()
		 */
		public void run()
		{
			// Removes only the first equal message, so duplicate messages need one remover each.
			notifications.removeElement(message);
			repaintNotifier();
		}
	}
}

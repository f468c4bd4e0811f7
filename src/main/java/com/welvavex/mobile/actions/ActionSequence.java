/*
 * Runs its actions in list order on a separate thread: run starts the first one, and each action
 * reports back through success or failure. Success passes the step on to this sequence's own
 * listener and then starts the next action, so that listener hears once per completed action; only
 * the last one sets the status to success. Failure records the action, sets the failure status and
 * starts nothing further.
 */
package com.welvavex.mobile.actions;

import com.welvavex.mobile.SuccessFailListener;

import java.util.NoSuchElementException;
import java.util.Vector;

public class ActionSequence extends Thread implements SuccessFailListener {
	public static int STATUS_IDLE = 1, STATUS_RUNNING = 2;

	public static int STATUS_SUCCESS = 3, STATUS_FAILURE = 4;

	protected Vector actions;

	protected SuccessFailListener listener;

	protected int status;

	public Object onComplete, onFail;

	public ActionSequence() {
		actions = new Vector();
		listener = null;
	}

	public void addAction(Action a) {
		a.setListener(this);
		actions.addElement(a);
	}

	public void addActionAfter(Action a, Action b) {
		// When a is not in the list, indexOf gives -1, so b is inserted at the front.
		int nextIndex = actions.indexOf(a) + 1;
		b.setListener(this);
		actions.insertElementAt(b, nextIndex);
	}

	public void failure(Object action, String reason) {
		onFail = action;
		status = STATUS_FAILURE;
		if (listener != null) {
			listener.failure(this, reason);
		}
	}

	public int getStatus() {
		return status;
	}

	public void removeAllActions() {
		for (int i = 0; i < actions.size(); i++) {
			((Action) actions.elementAt(i)).setListener(null);
		}
		actions.removeAllElements();
	}

	public void run() {
		status = STATUS_RUNNING;
		try {
			Action a = (Action) actions.firstElement();
			if (a != null) {
				a.execute(this);
			}
		} catch (NoSuchElementException nsee) {
			// no actions queued
		}
	}

	public void setListener(SuccessFailListener listener) {
		this.listener = listener;
	}

	public void success(Object action) {
		onComplete = action;
		int nextIndex = actions.indexOf(action) + 1;
		if (nextIndex == actions.size()) {
			status = STATUS_SUCCESS;
		}
		if (listener != null) {
			listener.success(this);
		}
		if (nextIndex < actions.size()) {
			((Action) actions.elementAt(nextIndex)).execute(this);
		}
	}
}

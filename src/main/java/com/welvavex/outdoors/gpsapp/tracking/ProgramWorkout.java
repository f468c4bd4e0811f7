/*
 * Defines interval workout programs. A static table maps the four program constants to localized
 * names, getPredefinedTriggers builds the trigger list for a constant, and each instance steps
 * through its trigger list as a trip goes on. checkProgramStatus compares the current lap distance
 * or time with the active trigger and, once it is reached, moves to the next trigger, wrapping
 * back to the first after the last.
 */
package com.welvavex.outdoors.gpsapp.tracking;

import com.welvavex.mobile.ui.resources.ResourceManager;
import com.welvavex.outdoors.gpsapp.dao.ProgramTrigger;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import java.util.Hashtable;
import java.util.Vector;

public class ProgramWorkout {
	public static final int PROGRAM_MILE_SPLIT = 1;
	public static final int PROGRAM_KM_SPLIT = 2;
	public static final int PROGRAM_81_SPLIT = 3;
	public static final int PROGRAM_51_SPLIT = 4;

	private String name;
	private int id = -1;
	private ProgramTrigger currentTrigger;

	private Vector currentTriggers;

	private static Hashtable programNames = new Hashtable(4);
	static {
		programNames.put(new Integer(PROGRAM_MILE_SPLIT), ResourceManager
				.getString("mileSplits"));
		programNames.put(new Integer(PROGRAM_KM_SPLIT), ResourceManager
				.getString("kmSplits"));
		programNames.put(new Integer(PROGRAM_81_SPLIT), ResourceManager
				.getString("eightMinOneMin"));
		programNames.put(new Integer(PROGRAM_51_SPLIT), ResourceManager
				.getString("fiveMinOneMin"));

	}

	public ProgramWorkout(String programName, Vector triggers) {
		this.name = programName;
		this.currentTriggers = triggers;
	}

	/**
	 * Any program type other than the four constants falls through the switch and returns an empty
	 * Vector. Distance values are in meters (1609 for a mile) and time values in seconds (480 then
	 * 60 for eight minutes on, one off).
	 */
	public static Vector getPredefinedTriggers(int programType) {
		ProgramTrigger trigger;
		ProgramTrigger trigger2;
		Vector triggers = new Vector();
		// trigger type 0 is distance, 1 is time
		switch (programType) {
		case PROGRAM_MILE_SPLIT:
			trigger = new ProgramTrigger(ProgramTrigger.DISTANCE_TRIGGER, 1609);
			triggers.addElement(trigger);
			break;
		case PROGRAM_KM_SPLIT:
			trigger = new ProgramTrigger(ProgramTrigger.DISTANCE_TRIGGER, 1000);
			triggers.addElement(trigger);
			break;
		case PROGRAM_81_SPLIT:
			trigger = new ProgramTrigger(ProgramTrigger.TIME_TRIGGER, 480);
			trigger2 = new ProgramTrigger(ProgramTrigger.TIME_TRIGGER, 60);
			triggers.addElement(trigger);
			triggers.addElement(trigger2);
			break;
		case PROGRAM_51_SPLIT:
			trigger = new ProgramTrigger(ProgramTrigger.TIME_TRIGGER, 300);
			trigger2 = new ProgramTrigger(ProgramTrigger.TIME_TRIGGER, 60);

			triggers.addElement(trigger);
			triggers.addElement(trigger2);
			break;
		}

		return triggers;
	}

	/**
	 * Returns null for any id that is not one of the four program constants.
	 */
	public static String getProgramName(int id) {
		return (String) programNames.get(new Integer(id));
	}
	/**
	 * Needs a non-empty trigger list, since the first call takes element 0. A trigger of neither
	 * type leaves metric at 0, so it fires only if its value is 0 or less.
	 */
	public boolean checkProgramStatus(Trip trip) {
		boolean doNotify = false;
		double metric = 0;
		if (currentTrigger == null) {
			// initialize
			currentTrigger = (ProgramTrigger) currentTriggers.elementAt(0);
		}
		if (currentTrigger.getTriggerType() == ProgramTrigger.DISTANCE_TRIGGER) {
			metric = trip.getCurrentLapDistance();
		} else if (currentTrigger.getTriggerType() == ProgramTrigger.TIME_TRIGGER) {
			metric = trip.getCurrentLapTime();
		}
		if (metric >= currentTrigger.getTriggerValue()) {
			doNotify = true;
		}
		if (doNotify) {
			int index = currentTriggers.indexOf(currentTrigger);
			// The modulo gives the wrap-around: with triggers 480 and 60, index 1 becomes (1 + 1)
			// % 2 = 0, back to the 480-second trigger.
			index = (index + 1) % currentTriggers.size();
			currentTrigger = (ProgramTrigger) currentTriggers.elementAt(index);
		}
		return doNotify;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Vector getTriggers() {
		return currentTriggers;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

}

package com.welvavex.outdoors.gpsapp.dao;

/**
 * A trigger of type DISTANCE_TRIGGER or TIME_TRIGGER with an integer value.
 */
public class ProgramTrigger {

	public static final int DISTANCE_TRIGGER = 0;
	public static final int TIME_TRIGGER = 1;

	/**
	 * -1 until setId() assigns an id.
	 */
	private int id = -1;
	private int triggerType;
	private int triggerValue;

	/**
	 * Constructor for trigger object
	 */
	public ProgramTrigger(int triggerType, int triggerValue) {
		this.triggerType = triggerType;
		this.triggerValue = triggerValue;
	}

	/**
	 * Accessor for trigger id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Accessor for trigger type.
	 */
	public int getTriggerType() {
		return triggerType;
	}

	/**
	 * Accessor for trigger value.
	 */
	public int getTriggerValue() {
		return triggerValue;
	}

	/**
	 * Mutator for trigger id.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Mutator for trigger type.
	 */
	public void setTriggerType(int triggerType) {
		this.triggerType = triggerType;
	}

	/**
	 * Mutator for trigger value.
	 */
	public void setTriggerValue(int triggerValue) {
		this.triggerValue = triggerValue;
	}
}

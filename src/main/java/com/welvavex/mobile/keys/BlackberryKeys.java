package com.welvavex.mobile.keys;

/**
 * This class maps the key in the device of blackberry
 */
public class BlackberryKeys
{

	/**
	 * Always returns false, so no key code counts as performing any action.
	 */
	public boolean performsAction(int keyCode,int actionCode)
	{
		return false;
	}

}

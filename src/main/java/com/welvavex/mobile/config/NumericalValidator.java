/*
 * Accepts a value only if it is a String of at least minLength characters, each an ASCII digit, so
 * signs, decimal points and spaces fail. Each failing check overwrites errorMessage with a
 * localized reason, which getErrorMessage then returns.
 */
package com.welvavex.mobile.config;

import com.welvavex.mobile.ui.resources.ResourceManager;

/**
 * Numerical validator validates only for Digits
 * 
 */
public class NumericalValidator implements SettingValidator 
{
	
	private String errorMessage = ResourceManager.getString("numValidatorFailed");
	
	private int minLength = 0;
    
	/**
	 * Default constructor created a validator for minimum length = 0.
	 */
    public NumericalValidator()
    {
    }
    
    /**
	 * Constructor Created a validator for minimum length = minLength
	 */
    public NumericalValidator(int minLength)
    {
    	this.minLength = minLength;
    }
    
	public String getErrorMessage() 
	{
		return errorMessage;
	}

	public boolean validate(ConfigurationItem item, Object value) 
	{
		boolean result = true;
		
		// A null or non-String value fails without changing errorMessage.
		if(!(value instanceof String))
		{
			result = false;
		}
		else
		{
			String txt = (String)value;
			
			// With minLength 0 an empty string passes, since the loop never runs.
			if(txt.length() >= minLength)
			{
				for(int loop = 0 ; loop < txt.length() ; loop++)
				{
					if(txt.charAt(loop) < '0' || txt.charAt(loop) > '9')
					{
						errorMessage = ResourceManager.getString("digitsOnly");
						result = false;
						break;
					}
				}
			}
			else
			{
				// For minLength 4 this reads as the enterAtleast text, " 4 ", then the digits
				// text.
				errorMessage = ResourceManager.getString("enterAtleast") + " "+minLength + " " + ResourceManager.getString("digits");
				result = false;
			}
		}
		
		
		
		return result;
	}

}

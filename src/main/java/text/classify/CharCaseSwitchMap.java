/*
 * Fills, once at class initialization, a table from each PasswordPolicy.Table ordinal to a case
 * number 1 to 5.
 */
package text.classify;

// Maps each Table constant to the case index used when switching over it.
class CharCaseSwitchMap
{
	/**
	 * Indexed by ordinal; unassigned entries stay 0.
	 */
	static final int[] tableSwitchMap =new int[PasswordPolicy.Table.values().length];

	static
	{
		// Separate try blocks let a NoSuchFieldError skip only that constant's entry.
		try
		{
			tableSwitchMap[PasswordPolicy.Table.UPPER.ordinal()]=1;
		}
		catch(NoSuchFieldError err)
		{
		}

		try
		{
			tableSwitchMap[PasswordPolicy.Table.LOWER.ordinal()]=2;
		}

		catch(NoSuchFieldError error)
		{
		}

		try
		{
			tableSwitchMap[PasswordPolicy.Table.MIXED.ordinal()]=3;
		}

		catch(NoSuchFieldError error)
		{
		}

		try
		{
			tableSwitchMap[PasswordPolicy.Table.PUNCT.ordinal()]=4;
		}

		catch(NoSuchFieldError error)
		{
		}

		try
		{
			tableSwitchMap[PasswordPolicy.Table.DIGIT.ordinal()]=5;
		}
		catch(NoSuchFieldError onerr)
		{
		}

	}
}

/*
 * Mutable pair of a text and an integer, starting as an empty text and zero.
 */
package app.config2;

public final class ConfigValue {
	
	public String text;
	public int value;
	
	{
		text = "";
		value = 0;
	}

}

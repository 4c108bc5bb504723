/*
 * Holds the na attribute of one fc element, stored in a match's fees list.
 */
package app.config3;

public final class Competitor{


	public String label = "";
	public String name;				// fc元素的na属性

}

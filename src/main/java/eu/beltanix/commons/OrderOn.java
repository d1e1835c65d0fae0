/*
 * Supplies the string key by which SortUtils orders an object; a null key sorts as empty.
 */
package eu.beltanix.commons;

public interface OrderOn
{
	String orderOn();
}

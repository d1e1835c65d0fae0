/*
 * Adds a flag that SortUtils uses to place flagged objects before all unflagged ones.
 */
package eu.beltanix.commons;

public interface OrderOnBooleanString extends OrderOn
{
	boolean isInFront();
}

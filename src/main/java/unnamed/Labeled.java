/*
 * Declares one abstract method that supplies a string label to implementers.
 */
package unnamed;

public abstract interface Labeled
{
	abstract String getLabel();
}

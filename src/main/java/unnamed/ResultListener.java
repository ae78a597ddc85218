/*
 * Declares one callback through which a RadioListItem result is passed to whatever implements it.
 */
package unnamed;

public interface ResultListener
{
	public void onResult(RadioListItem item);
}

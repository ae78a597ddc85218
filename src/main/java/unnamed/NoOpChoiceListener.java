package unnamed;

/**
 * ChoiceListener that ignores every callback, for owners that need no choice events.
 */
public final class NoOpChoiceListener implements ChoiceListener
{

	public NoOpChoiceListener()
	{
	}

	public void openChoices(ChoiceItem item)
	{
	}

	public void onChoiceCancelled()
	{
	}

	public void onChoiceMade()
	{
	}
}

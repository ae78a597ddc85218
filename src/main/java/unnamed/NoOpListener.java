package unnamed;

public final class NoOpListener implements Listener
{

	public NoOpListener()
	{
	}

	public void handleEvent(ChoiceItem event)
	{
	}

	public void onHide()
	{
	}

	public void onShow()
	{
	}
}

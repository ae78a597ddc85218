package unnamed;

public final class NoOpListener implements Listener
{

	public NoOpListener()
	{
	}

	public void handleEvent(Event event)
	{
	}

	public void onHide()
	{
	}

	public void onShow()
	{
	}
}

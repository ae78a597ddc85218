/*
 * Handles a key reply from the dialog; mapped codes 5 and 7 dismiss it, set location mode 1, save
 * the config and start location, code 6 only dismisses it, both then check for an upgrade, and
 * other codes do nothing.
 */
package unnamed;

/** 对话框按键回调 */
final class DialogCommandListener implements ReplyListener
{
	private final MainMenuScreen owner;

	DialogCommandListener(MainMenuScreen owner)
	{
		this.owner = owner;
	}

	public final void onReply(int keyCode, String text)
	{
		switch (ScreenPainter.mapKeyCode(keyCode))
		{
			case 5:
			case 7:
			{
				owner.host.dismissDialog();
                AppConfig.locationMode = 1;
				HotWordList.saveConfig();
                LocationHelper.init();

				owner.checkUpgradePrompt();
				return;
			}
			case 6:
			{
				owner.host.dismissDialog();
				owner.checkUpgradePrompt();
				break;
			}
		}
	}
}

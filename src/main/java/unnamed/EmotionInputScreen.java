package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

// A text input (comment, private message) that can add emotions picked on the emotion grid.
public final class EmotionInputScreen extends TextInputScreen implements IntActionListener {
	private Command emotionCommand = new Command("表情", Command.SCREEN, 3);

	public EmotionInputScreen(String title, String text, int maxSize, int constraints, TextCallback callback, int inputId) {
		super(title, text, maxSize, constraints, callback, inputId);
		addCommand(emotionCommand);
	}

	/**
	 * Only the emotion command is handled here. It shows the emoji overlay over the canvas in
	 * full-screen mode, with this screen as its listener.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c != emotionCommand) {
			super.commandAction(c, d);
			return;
		}
		MainCanvas host = MainCanvas.instance;
		host.showEmojiOverlay(this);
		WeiboMIDlet.display.setCurrent(host);
		host.setFullScreenMode(true);
	}

	public final void onAction(int index) {
		String tag = Labels.emotionCodes[index];
		// A tag that would push the text past the maximum size is dropped silently. The overlay
		// still closes and input resumes.
		if (size() + tag.length() <= getMaxSize()) {
			insert(tag, getCaretPosition());
		}
		MainCanvas.instance.closeOverlay();
		WeiboMIDlet.display.setCurrent(this);
	}
}

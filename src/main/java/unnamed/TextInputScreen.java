/*
 * Native full-screen text box that edits a string and hands it back to a callback. The constructor
 * adds OK and cancel commands and makes itself the current display. On OK, the trimmed text and
 * inputId go to the callback; either command then returns the display to the main canvas in
 * full-screen mode.
 */
package unnamed;

import com.sina.weibo.WeiboMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class TextInputScreen extends TextBox implements CommandListener {

	private Command okCommand;

	private Command cancelCommand;

	private TextCallback callback;

	private int inputId;

	/**
	 * Uses the editor's first label as title, its text, size and constraints, and input id 0.
	 */
	public TextInputScreen(TextEditor editor) {
		this(editor.labels[0], editor.getText(), editor.maxSize, editor.constraints, editor, 0);
	}
	
	public TextInputScreen(String title, String text, int maxSize, int constraints, TextCallback callback, int inputId) {
		super(title, text, maxSize, constraints);
		this.callback = callback;
		this.inputId = inputId;
		okCommand = new Command("确定", Command.OK, 1);
		cancelCommand = new Command("取消", Command.CANCEL, 2);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
		WeiboMIDlet.display.setCurrent(this);
	}

	@Override
	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			callback.onInputDone(getString().trim(), inputId);
			// A FileSavePage callback also saves its image right after it receives the text.
			if (callback instanceof FileSavePage) {
				((FileSavePage) callback).saveImage();
			}
		}
		// Runs for both commands, so cancel just discards the text.
		WeiboMIDlet.display.setCurrent(WeiboMIDlet.instance.canvas);
		((Canvas) WeiboMIDlet.instance.canvas).setFullScreenMode(true);
	}

}

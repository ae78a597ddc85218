/*
 * Holds a fixed rectangle and a text and draws them through ScreenPainter.drawLabeledRect. All
 * values are set once in the constructor, and only the text can be read back.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBlock {
	private String text;
	private int left;
	private int top;
	private int width;
	private int height;

	public TextBlock(int left, int top, int width, int height, String text) {
		this.text = text;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public final void paint(Graphics g) {
		ScreenPainter.drawLabeledRect(g, this.left, this.top, this.width,
				this.height, this.text);
	}

	public final String getText() {
		return this.text;
	}
}

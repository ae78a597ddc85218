package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBlock {
	private String text;
	private int left;
	private int top;
	private int width;
	private int height;

	public TextBlock(int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString) {
		this.text = paramString;
		this.left = paramInt1;
		this.top = paramInt2;
		this.width = paramInt3;
		this.height = paramInt4;
	}

	public final void paint(Graphics paramGraphics) {
		ScreenPainter.drawLabeledRect(paramGraphics, this.left, this.top, this.width,
				this.height, this.text);
	}

	public final String getText() {
		return this.text;
	}
}

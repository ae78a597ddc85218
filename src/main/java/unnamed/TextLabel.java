/*
 * Draws wrapped text on a filled tip-coloured block that is anchored to y and separated from it by
 * offset. Align 0 puts the block below the anchor, and align 1 puts it above. Its height is the
 * line count times the line height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 文本标签
 */
public final class TextLabel {
	private int x, y, width, offset;
	private byte align;
	private String text;
	
	public TextLabel(int x, int y, int width, int offset, String text, byte align) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = width;
		this.align = align;
		this.offset = offset;
	}
	
	public final void paint(Graphics g) {
		String[] lines = ScreenPainter.wrapText(text, width, AppConfig.font);
		int height = lines.length * AppConfig.lineHeight;

		// 绘制背景
		g.setColor(ThemeColors.getInstance().colorTipFill);
		int top = 0;
		if (align == 0) {
			top = y + offset;
		} else if (align == 1) {
			// Example: three lines at line height 16, y 200 and offset 4 give top 148. Any other
			// align value leaves top at 0.
			top = y - height - offset;
		}
		g.fillRect(x, top, width, height);
		
		// 绘制文字
		g.setColor(ThemeColors.getInstance().colorTipText);
		g.setFont(AppConfig.font);
		for (int i = 0; i < lines.length; i++) {
			// Each line is centred across the whole screen width, not within x to x+width.
			g.drawString(lines[i], (AppConfig.screenWidth - g.getFont().stringWidth(lines[i])) / 2, top, Graphics.TOP | Graphics.LEFT);
			top += AppConfig.lineHeight;
		}
	}
}

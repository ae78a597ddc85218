/*
 * A focusable row with a 16 px check box on the left and word-wrapped text to its right; onFire
 * flips the checked state that isChecked reports.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 勾选框,可点击改变选择状态的选框组件
 */
public final class CheckBoxRowItem extends Widget {
	private String[] lines;
	private int lineHeight = 22;
	private boolean checked;
	private int minHeight = 30;

	public CheckBoxRowItem(String text, int index, ScrollContainer container,
			final boolean state) {
		width = container.width;		
		// Wraps the text to the row width minus 13 px.
		lines = ScreenPainter.wrapText(text, width - 13, AppConfig.font);
		updateSize();
		checked = state;		
		updateSize();
	}

	public final void setStyle(byte s) {
		super.setMode(s);
	}

	public final void activate() {
		super.activate();
	}

	public final void deactivate() {
		super.deactivate();
	}

	/**
	 * The height is the line count times lineHeight, with a floor of 30. Below the floor,
	 * lineHeight is also raised, so one line (22 px) becomes a 30 px row with its text centred.
	 */
	private void updateSize() {
		if (lines != null) {
			height = lines.length * lineHeight;
		}
		if (height < minHeight) {
			height = minHeight;
			lineHeight = minHeight;
		}
	}

	public final void toggle() {
		checked = !checked;
	}

	/**
	 * Drawing uses the widget's own x and y. The box is vertically centred at x + 10, and the
	 * colour left set before the 12 px inner fill is the focus fill when active or the rose colour
	 * when not.
	 */
	public final void paint(Graphics g, int left, int top) {
		g.setFont(AppConfig.font);
		if ( active ) { // 焦点下的颜色
			g.setColor(ThemeColors.getInstance().colorCheckBoxFocusFill);
			g.fillRect(x,y, width, height);
			g.setColor(ThemeColors.getInstance().colorCheckBoxFocusBorder);
			g.drawRect(x, y, width, height-2);
			g.setColor(ThemeColors.getInstance().colorCheckBoxFocusBorder);
			g.fillRoundRect(x + 10, y + (height - 16) / 2 , 16, 16, 5, 5);
			g.setColor(ThemeColors.getInstance().colorCheckBoxFocusFill);   			     								
		} else	{	// 失去焦点的颜色
			g.setColor( ThemeColors.getInstance().colorRoseAlt);
			g.drawRect(x, y, width, height-2 );
			g.setColor( ThemeColors.getInstance().colorNeutralMid);
			g.fillRoundRect( x + 10, y +(height - 16) / 2, 16, 16, 5, 5 );
			g.setColor( ThemeColors.getInstance().colorRoseAlt);
			
		}
		g.fillRoundRect(x + 10+ 2 , y + (height - 16) / 2 + 2, 12, 12, 5, 5);
		g.setColor( ThemeColors.getInstance().colorCheckMark );   // 选择框中勾的颜色
		// themeType 4 selects the night tick image.
		if ( checked )			
			if (AppConfig.themeType == 4)
				g.drawImage(CheckBoxItem.nightTickIcon, x + 10 , y + (height - 16) / 2 , Graphics.LEFT | Graphics.TOP);
			else
				g.drawImage(CheckBoxItem.tickIcon, x + 10 , y + (height - 16) / 2 , Graphics.LEFT | Graphics.TOP);
		// 写文本描述
		for (int rowId = 0; rowId < lines.length; rowId++) {
			// The text starts 31 px in (10 margin, 16 box, 5 gap), and each row is centred in
			// lineHeight; for example, a 30 px line with a 16 px font is offset by 7.
			g.drawString(lines[rowId], x + 10 + 16 + 5, y +( lineHeight - g.getFont().getHeight() )/ 2
					+ rowId * lineHeight , Graphics.LEFT|Graphics.TOP);
		}
	}
	public final boolean isChecked() {
		return checked;
	}

	public final void onFire() {
		toggle();
	}
}

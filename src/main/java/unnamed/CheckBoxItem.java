package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBoxItem extends Widget {
	public static Image uncheckedIcon = null;
	public static Image checkedIcon = null;
	private boolean checked;
	private String text;
	private String[] wrappedLines = null;
	private int rowHeight;
	private ActionListener listener;

	static {
		try {
			uncheckedIcon = ImageResources.cropFrame(ImageResources.checkSheet, 0, 2);
			checkedIcon = ImageResources.cropFrame(ImageResources.checkSheet, 1, 2);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public CheckBoxItem(int paramInt, String paramString, boolean paramBoolean,
			ActionListener paramActionListener) {
		setX(10);
		this.visible = true;
		this.text = paramString;
		this.wrappedLines = ScreenPainter.wrapText(this.text, AppConfig.screenWidth
				- 2 * this.x - 2 - uncheckedIcon.getWidth(), AppConfig.font);
		this.listener = paramActionListener;
		this.rowHeight = (uncheckedIcon.getHeight() + 4 > 4 + AppConfig.font.getHeight()
				* this.wrappedLines.length ? uncheckedIcon.getHeight() + 4
				: AppConfig.font.getHeight() * this.wrappedLines.length + 4);
		this.height = this.rowHeight;
		uncheckedIcon.getWidth();
		AppConfig.font.stringWidth(this.wrappedLines[0]);
		this.checked = false;
	}

	public final void paint(Graphics paramGraphics, int paramInt1, int paramInt2) {
		int n = (this.height - 16) / 2;
		if (this.active) {
			paramGraphics.setColor(ThemeColors.getInstance().colorSilverAlt);
			paramGraphics.fillRoundRect(this.x, this.y + n, 16, 16, 5, 5);
		} else {
			paramGraphics.setColor(ThemeColors.getInstance().colorNeutralMid);
			paramGraphics.fillRoundRect(this.x, this.y + n, 16, 16, 5, 5);
		}
		if (this.checked) {
			paramGraphics.setColor(ThemeColors.getInstance().colorBoxFill);
			paramGraphics.fillRoundRect(this.x + 2, 2 + this.y + n, 12, 12, 5, 5);
			if (AppConfig.themeType == 4) {
				paramGraphics.drawImage(checkedIcon, this.x, this.y + n, Graphics.TOP | Graphics.LEFT);
			} else {
				paramGraphics.drawImage(uncheckedIcon, this.x, this.y + n, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			paramGraphics.setColor(ThemeColors.getInstance().colorBoxFill);
			paramGraphics.fillRoundRect(this.x + 2, 2 + this.y + n, 12, 12, 5, 5);
		}
		paramGraphics.setColor(ThemeColors.getInstance().colorNoneAlt);
		for (int i1 = 0; i1 < this.wrappedLines.length; i1++) {
			paramGraphics.drawString(this.wrappedLines[i1],
					this.x + uncheckedIcon.getWidth() + 2, this.y + 2 + i1
							* AppConfig.font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void toggle() {
		this.checked = (!this.checked);
	}

	public final boolean isChecked() {
		return this.checked;
	}

	public final void onFocus() {
		this.toggle();
	}
}

/*
 * A focusable check box row: a 16-pixel rounded box with a tick image when checked, followed by
 * its label wrapped to fit the rest of the screen width. The shared tick images are taken from the
 * check sheet once, when the class loads. The constructor uses their size to wrap the text and set
 * the row height, and paint centers the box vertically in that height. Firing the item flips the
 * checked state, which the owning screen reads back through isChecked.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CheckBoxItem extends Widget {
	public static Image tickIcon = null;
	public static Image nightTickIcon = null;
	private boolean checked;
	private String text;
	private String[] wrappedLines = null;
	private int rowHeight;
	private CheckBoxOwner listener;

	static {
		try {
			// If cropping throws, the exception is only printed and both icons stay null, and the
			// constructor's tickIcon.getWidth() call then throws.
			tickIcon = ImageResources.cropFrame(ImageResources.checkSheet, 0, 2);
			nightTickIcon = ImageResources.cropFrame(ImageResources.checkSheet, 1, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CheckBoxItem(int id, String text, boolean checked,
			CheckBoxOwner listener) {
		setX(10);
		this.visible = true;
		this.text = text;
		// The wrap width leaves room for the margin on both sides (2 * x, with x set to 10 just
		// above), a 2-pixel gap and the tick image.
		this.wrappedLines = ScreenPainter.wrapText(this.text, AppConfig.screenWidth
				- 2 * this.x - 2 - tickIcon.getWidth(), AppConfig.font);
		this.listener = listener;
		// The row height is the taller of the icon and the wrapped text, each plus 4 pixels; e.g.
		// a 16-pixel icon and two 14-pixel lines give 20 against 32, so 32.
		this.rowHeight = (tickIcon.getHeight() + 4 > 4 + AppConfig.font.getHeight()
				* this.wrappedLines.length ? tickIcon.getHeight() + 4
				: AppConfig.font.getHeight() * this.wrappedLines.length + 4);
		this.height = this.rowHeight;
		tickIcon.getWidth();
		AppConfig.font.stringWidth(this.wrappedLines[0]);
		this.checked = false;
	}

	public final void paint(Graphics g, int left, int top) {
		// This offset centers the 16-pixel box in the row; for a 32-pixel row it is 8.
		int n = (this.height - 16) / 2;
		if (this.active) {
			g.setColor(ThemeColors.getInstance().colorCheckBoxFocus);
			g.fillRoundRect(this.x, this.y + n, 16, 16, 5, 5);
		} else {
			g.setColor(ThemeColors.getInstance().colorNeutralMid);
			g.fillRoundRect(this.x, this.y + n, 16, 16, 5, 5);
		}
		if (this.checked) {
			g.setColor(ThemeColors.getInstance().colorBoxFill);
			g.fillRoundRect(this.x + 2, 2 + this.y + n, 12, 12, 5, 5);
			// Theme type 4 draws the night tick image; every other theme draws the regular one.
			if (AppConfig.themeType == 4) {
				g.drawImage(nightTickIcon, this.x, this.y + n, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(tickIcon, this.x, this.y + n, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.setColor(ThemeColors.getInstance().colorBoxFill);
			g.fillRoundRect(this.x + 2, 2 + this.y + n, 12, 12, 5, 5);
		}
		g.setColor(ThemeColors.getInstance().colorCheckBoxText);
		for (int line = 0; line < this.wrappedLines.length; line++) {
			// Lines start 2 pixels right of the tick image and 2 pixels below the top, and each
			// further line steps down by one font height.
			g.drawString(this.wrappedLines[line],
					this.x + tickIcon.getWidth() + 2, this.y + 2 + line
							* AppConfig.font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void toggle() {
		this.checked = (!this.checked);
	}

	public final boolean isChecked() {
		return this.checked;
	}

	/**
	 * Firing only flips the checked flag; nothing is notified from here.
	 */
	public final void onFire() {
		this.toggle();
	}
}

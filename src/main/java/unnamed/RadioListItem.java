/*
 * Radio-button group widget: an optional wrapped title above one row per option, each with an on
 * or off icon and the option text. Two indices are kept. focusIndex is moved by the scroll methods
 * and by pointer drags. selectedIndex changes on fire or pointer press, and each change is
 * reported to the ResultListener with this widget. The constructor fixes the height from the title
 * lines and the option count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RadioListItem extends Widget {
	private Image offIcon = ImageResources.loadImage(ImageResources.offIconId);
	private Image onIcon = ImageResources.loadImage(ImageResources.onIconId);
	
	private Image focusedOnIcon = ImageResources.loadImage(ImageResources.focusedOnIconId);
	private Image focusedOffIcon = ImageResources.loadImage(ImageResources.focusedOffIconId);
	private ResultListener listener;
	private String[] options;
	private int rowHeight;
	private int textColor = ThemeColors.getInstance().colorRadioText;
	private int titleHeight;
	private String[] wrappedTitle;
	public int selectedIndex = 0;

	private int focusIndex;

	public RadioListItem(String title, String[] options, ResultListener listener) {
		this.listener = listener;
		this.options = options;
		if (title != null) {
			this.wrappedTitle = ScreenPainter.wrapText(title, AppConfig.screenWidth - 2,
					AppConfig.font);
		}
		// The starting width covers 5 pixels of padding, the icon, a 2-pixel gap and the text of
		// the first option only; setWidth replaces it.
		this.width = (focusedOnIcon.getWidth() + 5 + 2 + AppConfig.font
				.stringWidth(options[0]));
		if (this.wrappedTitle != null) {
			// Title height is the line count times the line height plus 2; with no title it stays
			// 0.
			this.titleHeight = (this.wrappedTitle.length * AppConfig.lineHeight + 2);
		}
		// Row height is the line height plus 4, raised to the icon height plus 4 when the icon is
		// taller; e.g. line height 14 and a 22-pixel icon give 18, raised to 26.
		this.rowHeight = (AppConfig.lineHeight + 4);
		if (this.rowHeight < 4 + focusedOnIcon.getHeight()) {
			this.rowHeight = (4 + focusedOnIcon.getHeight());
		}
		this.height = (this.titleHeight + this.options.length * this.rowHeight);
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void paint(Graphics g, int left, int top) {
		int k = 0;
		int rowY = this.y;
		g.setColor(this.textColor);
		if (this.wrappedTitle != null) {
			for (k = 0; k < this.wrappedTitle.length; k++) {
				g.drawString(this.wrappedTitle[k], this.x,
						rowY + k * AppConfig.lineHeight, Graphics.TOP | Graphics.LEFT);
			}
			rowY += this.titleHeight;
		}
		for (k = 0; k < this.options.length; k++) {
			// The focused icons are drawn only on the focus row while the widget is active. Other
			// rows show the on icon for the selected index and the off icon otherwise.
			if ((this.focusIndex != k) || (!this.active)) {
				if (this.selectedIndex == k) {
					g.drawImage(this.onIcon, this.x + 5, rowY
							+ (this.rowHeight - this.onIcon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(this.offIcon, this.x + 5, rowY
							+ (this.rowHeight - this.offIcon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				}
			} else if (this.selectedIndex == k) {
				g.drawImage(this.focusedOnIcon, this.x + 5, rowY
						+ (this.rowHeight - this.focusedOnIcon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(this.focusedOffIcon, this.x + 5, rowY
						+ (this.rowHeight - this.focusedOffIcon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(this.textColor);
			// Text is centered using the Graphics font height rather than AppConfig.lineHeight,
			// and starts after the off icon's width.
			g.drawString(this.options[k], this.x + 5 + this.offIcon.getWidth()
					+ 2, rowY + (this.rowHeight - g.getFont().getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);

			rowY += this.rowHeight;
		}
	}

	/**
	 * Returns false when focus moved, and true when it was already on the last row, in which case
	 * focus is left unchanged.
	 */
	public final boolean scrollDown() {
		if (this.focusIndex < this.options.length - 1) {
			this.focusIndex += 1;
			return false;
		}
		return true;
	}

	/**
	 * Returns false when focus moved, and true when it was already on the first row.
	 */
	public final boolean scrollUp() {
		if (this.focusIndex > 0) {
			this.focusIndex -= 1;
			return false;
		}
		return true;
	}

	public final void onFire() {
		// Only a real change is reported; firing on the row that is already selected does nothing.
		if (this.focusIndex != this.selectedIndex) {
			this.selectedIndex = this.focusIndex;
			this.listener.onResult(this);
		}
	}

	public final void pointerPressed(int pointerX, int pointerY) {
		activate();
		// The y position is made relative to the first option row; e.g. with a 20-pixel title and
		// 24-pixel rows, a press 50 pixels below the widget top gives 30, so row 30 / 24 = 1,
		// while a press 10 pixels down gives -10 and is ignored.
		pointerY -= this.y;
		pointerY -= this.titleHeight;
		if (pointerY > 0) {
			this.focusIndex = (pointerY / this.rowHeight);
			if (this.focusIndex != this.selectedIndex) {
				this.selectedIndex = this.focusIndex;
				this.listener.onResult(this);
			}
		}
	}

	/**
	 * Drags move only the focus, and the selection changes on press or fire.
	 */
	public final void onPointerDragged(int pointerX, int pointerY) {
		activate();
		pointerY -= this.y;
		pointerY -= this.titleHeight;
		if (pointerY > 0) {
			this.focusIndex = (pointerY / this.rowHeight);
		}
	}
}

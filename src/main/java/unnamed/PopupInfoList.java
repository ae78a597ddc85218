/*
 * Draws a rounded box of name and value rows, one row per Hashtable in the given Vector, and
 * reports a fixed callback id to its listener when fired. Size is computed once in the constructor
 * from the row count, so a later change in the Vector's length is not reflected in the box size.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 资料列表控件。 
 */
public final class PopupInfoList extends Widget {
	/**
	 * Gap between the widget's x, y and the box; it is also taken twice off the screen width.
	 */
	private int padding = 10; // 填充间距
	private int innerPadding = 5;	 
	private int rowPadding = 3; // 行间距
	private Vector items; // 列表Item
	private int callbackId; // 回调Id
	private InfoListListener listener; // 回调监听
	public boolean focused = false; // 是否获得焦点
	
	public PopupInfoList(Vector items, InfoListListener listener, int callbackId) {
		this.items = items;
		this.callbackId = callbackId;
		this.listener = listener;
		super.width = AppConfig.screenWidth - (this.padding << 1);
		// Each row is the font height plus top and bottom rowPadding, plus one pixel per divider:
		// font height 16 gives rows of 22, and 4 items give 4 × 22 + 3 = 91.
		super.height = (AppConfig.font.getHeight() + (this.rowPadding << 1)) * items.size() + (items.size() - 1);
	}
	
	public final void paint(Graphics g, int xOffset, int yOffset) {
		// The focused look draws two nested borders, the inner one inset by one pixel.
		if (this.focused && super.active) {
			g.setColor(ThemeColors.getInstance().colorPanelFill);
			g.fillRoundRect(super.x + this.padding, super.y + this.padding, super.width, super.height, 8, 8);
			g.setColor(ThemeColors.getInstance().colorItemFocusBorder);
			g.drawRoundRect(super.x + this.padding, super.y + this.padding, super.width, super.height - 1, 8, 8);
			g.drawRoundRect(super.x + this.padding + 1, super.y + this.padding + 1, super.width - 2, super.height - 2 - 1, 8, 8);
		} else {
			g.setColor(ThemeColors.getInstance().colorPanelFill);
			g.fillRoundRect(super.x + this.padding, super.y + this.padding, super.width, super.height, 8, 8);
			g.setColor(ThemeColors.getInstance().colorInfoListBorder);
			g.drawRoundRect(super.x + this.padding, super.y + this.padding, super.width, super.height, 8, 8);
		}

		for (int i = 0; i < this.items.size(); i++) {
			// Row i starts i rows plus i - 1 divider pixels below the box top; with rows of 22,
			// row 2 starts 45 pixels down.
			int itemY = super.y + this.padding + ((AppConfig.font.getHeight() + (this.rowPadding << 1)) * i + (i - 1));
			if (i != 0) {
				g.setColor(ThemeColors.getInstance().colorInfoListBorder);
				g.drawLine(super.x + this.padding, itemY, super.x + this.padding + super.width, itemY);
			}
			Hashtable infoItem = (Hashtable) items.elementAt(i);
			// String.valueOf turns a missing key into the text null rather than failing.
			String name = String.valueOf(infoItem.get("name"));
			String value = String.valueOf(infoItem.get("value"));
			g.setColor(ThemeColors.getInstance().colorTextMain);
			g.drawString(name, super.x + this.padding + this.innerPadding, itemY + this.rowPadding, Graphics.TOP | Graphics.LEFT);
			// This one value is drawn in red; the colour is reset to the main text colour at the
			// next row.
			if ("有一条待发微博".equals(value)) {
				g.setColor(ThemeColors.getInstance().colorRed);
			}
			g.drawString(value, super.x + this.padding + super.width - this.innerPadding, itemY + this.rowPadding, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public final void onFire() {
		if (this.listener != null) {
			// Reports the id given at construction, not a row index.
			this.listener.onItemSelected(this.callbackId);
		}
	}
}

/*
 * Vertical list container that stacks widgets top to bottom inside a scrolled viewport. addItem
 * appends a widget and grows contentHeight; paint recomputes each item's y from the scroll offset
 * and draws only rows that overlap the viewport.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListView extends ScrollContainer {

	public ItemListView(int width, int height) {
		super(width, height, true);
	}

	/**
	 * 在列表尾部添加一项。
	 * 
	 * @param item
	 *            要添加的项。
	 */
	public final void addItem(Widget item) {
		synchronized (this.items) {
			this.items.addElement(item);
			// Items wider than the list, or with no width, are stretched to the list's full width.
			if (item.width > this.width || item.width <= 0) {
				item.width = this.width;
			}
			contentHeight += item.height;
		}
	}

	@Override
	public final void paint(Graphics g, int clipX, int clipY) {
		if (clipEnabled) {
			g.setClip(clipX, clipY, width + x - clipX, height + y - clipY);
		}
		g.setColor(bgColor);
		g.fillRect(clipX, clipY, width + x - clipX, height + y - clipY);
		// For example, with y=20 and scrollOffset 50 the first item sits at -30, and a row is
		// drawn only when top+height >= 20 and top < 20+height.
		int top = y - scrollOffset;
		scrollDelta = 0;
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				Widget item = (Widget) items.elementAt(i);
				if (item.x <= x) {
					item.setX(x);
				}
				item.setY(top);
				if (top + item.getHeight() >= y && top < y + height) {
					if (item.y + item.getHeight() >= 0 && item.y <= AppConfig.screenHeight)
						item.paint(g, item.x, item.y);
				}
				top += item.getHeight();
			}
		}		
		// Recomputed from the actual item heights, so it follows any height change made since
		// addItem.
		contentHeight = top + scrollOffset;
		dirty = true;
	}

}

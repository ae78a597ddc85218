/*
 * Read-only text screen built from the "title" and "content" entries of an argument table. A title
 * label, a scrolling content view and the soft menu are stacked from the top and painted in that
 * order. Key codes 1 and 2 page the content, the wheel scrolls it and code 6 leaves the screen.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class TextViewScreen extends BasePage {
	private Vector components = new Vector();
	private TextContentView contentView;

	public TextViewScreen(MainCanvas canvas, Hashtable args) {
		super(canvas);
		this.flags = 93;
		// Both entries are cast to String, and a missing entry gives null.
		String title = (String) args.get("title");
		String content = (String) args.get("content");
		LabelItem titleBar;
		(titleBar = new LabelItem(title)).setWidth(AppConfig.screenWidth);
		// The content height leaves room for the soft-key bar and the margin.
		this.contentView = new TextContentView(content, AppConfig.screenWidth,
				AppConfig.screenHeight - AppConfig.softKeyBarHeight - AppConfig.margin);
		this.softMenu.setRightLabel("返回");
		this.softMenu.showClose = true;
		this.softMenu.setCommonLabel(canvas.unreadHint);
		this.softMenu.setTitle("");
		// Order matters here: layoutComponents puts each widget directly below the one before it,
		// and paint draws them in the same order.
		addComponent(titleBar);
		addComponent(this.contentView);
		addComponent(this.softMenu);
		layoutComponents();
		onLayout(0);
	}

	public final void onLayout(int mode) {
		AppState.repaintRequested = true;
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < this.components.size(); i++) {
			Widget widget = (Widget) this.components.elementAt(i);
			widget.paint(g, 0, 0);
		}
	}

	private void addComponent(Widget widget) {
		this.components.addElement(widget);
	}

	private void layoutComponents() {
		int y = 0;
		for (int j = 0; j < this.components.size(); j++) {
			Widget widget = (Widget) this.components.elementAt(j);
			widget.setX(0);
			widget.setY(y);
			// Each widget starts where the one above it ends; e.g. a 20-pixel title puts the
			// content view at y 20.
			y += widget.getHeight();
		}
	}

	/**
	 * Key codes other than 1, 2 and 6 are ignored, not passed to the base handler.
	 */
	public final void handleKey(int keyCode) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
		case 1:
			this.contentView.scrollPage(1);
			break;
		case 2:
			this.contentView.scrollPage(2);
			break;
		case 6:
			MainCanvas.instance.restoreScreen(false);
			break;
		}
	}

	public final void handleWheel(int deltaY) {
		this.contentView.scrollContent(deltaY);
	}
}

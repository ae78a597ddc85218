package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class CommentDetailScreen extends BasePage {
	private Vector components = new Vector();
	private TextContentView contentView;

	public CommentDetailScreen(MainCanvas paramMainCanvas, Hashtable paramHashtable) {
		super(paramMainCanvas);
		this.flags = 93;
		String str = (String) paramHashtable.get("title");
		String content = (String) paramHashtable.get("content");
		LabelItem localTitleBar;
		(localTitleBar = new LabelItem(str)).setWidth(AppConfig.screenWidth);
		this.contentView = new TextContentView(content, AppConfig.screenWidth,
				AppConfig.screenHeight - AppConfig.barHeight - AppConfig.margin);
		this.softMenu.setRightLabel("返回");
		this.softMenu.showClose = true;
		this.softMenu.setCommonLabel(paramMainCanvas.hintMessage);
		this.softMenu.setTitle("");
		addComponent(localTitleBar);
		addComponent(this.contentView);
		addComponent(this.softMenu);
		layoutComponents();
		onLayout(0);
	}

	public final void onLayout(int paramInt) {
		AppState.needsRedraw = true;
	}

	public final void paint(Graphics paramGraphics) {
		for (int i = 0; i < this.components.size(); i++) {
			Widget localWidget = (Widget) this.components.elementAt(i);
			localWidget.paint(paramGraphics, 0, 0);
		}
	}

	private void addComponent(Widget paramWidget) {
		this.components.addElement(paramWidget);
	}

	private void layoutComponents() {
		int i = 0;
		for (int j = 0; j < this.components.size(); j++) {
			Widget localWidget = (Widget) this.components.elementAt(j);
			localWidget.setX(0);
			localWidget.setY(i);
			i += localWidget.getHeight();
		}
	}

	public final void handleKey(int paramInt) {
		switch (ScreenPainter.mapKeyCode(paramInt)) {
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

	public final void handleWheel(int paramInt) {
		this.contentView.scrollContent(paramInt);
	}
}

package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

/**
 * 单选对话框页面
 */
public final class ChoiceDialog extends BasePage implements ItemSelectionListener {
	private ChoiceItem choices;
	private Listener callback;
	
	public ChoiceDialog(MainCanvas host, ChoiceItem m, Listener callback) {
		super(host);
		
		this.commandBar = new ScrollContainer(AppConfig.screenWidth,  AppConfig.screenHeight);
		this.commandBar.setBorderColor(ThemeColors.getInstance().colorLightGrayAlt);
		this.callback = callback;
		this.choices = m;
		
   		int listHeight = m.options.length * 30;
        
   		if (AppConfig.screenHeight - m.getY() - m.getHeight() - AppConfig.commandBarHeight > listHeight) {
   			this.commandBar.setY(m.getY() + m.getHeight());
   			this.commandBar.setWidth(m.getWidth() / 2 + 1);
   			this.commandBar.setX(m.getX() + m.getWidth() / 2);
   			this.commandBar.setHeight(listHeight);
   			this.overlay = new ItemListView(m.getWidth() / 2 + 1, listHeight);
   			this.overlay.setY(m.getY() + m.getHeight());
   			this.overlay.setX(m.getX() + m.getWidth() / 2);
   		} else if (AppConfig.screenHeight - m.getY() - m.getHeight() - 10 - AppConfig.commandBarHeight > 100 - 10) {
   			this.commandBar.setY(m.getY() + m.getHeight());
   			this.commandBar.setWidth(m.getWidth() / 2 + 1);
   			this.commandBar.setX(m.getX() + m.getWidth() / 2);
   			this.commandBar.setHeight(100 - 10);
   			this.overlay = new ItemListView(m.getWidth() / 2 + 1, 100 - 10);
   			this.overlay.setY(m.getY() + m.getHeight());
   			this.overlay.setX(m.getX() + m.getWidth() / 2);
   		} else {
   			// 上移框
   			if (listHeight > m.getY()) {
   				this.commandBar.setHeight(m.getY() - AppConfig.borderWidth);
   				this.overlay = new ItemListView(m.getWidth() / 2 + 1, 100 - 10);
   			} else {
   				this.commandBar.setHeight(listHeight);
   				this.overlay = new ItemListView(m.getWidth() / 2 + 1, listHeight);
   			}
   			
   			this.commandBar.setY(m.getY() - this.commandBar.getHeight());
   			this.commandBar.setWidth(m.getWidth() / 2 + 1);
   			this.commandBar.setX(m.getX() + m.getWidth() / 2);
   			this.overlay.setY(m.getY() - this.commandBar.getHeight());
   			this.overlay.setX(m.getX() + m.getWidth() / 2);
   		}
   		
   		this.commandBar.addItem(this.overlay);
   		
        for (int i = 0; i < m.options.length; i++) {
        	TextButtonItem item = new TextButtonItem(m.options[i], i, this, overlay);
        	overlay.addItem(item);
        }
        
        overlay.selectItem(m.selectedIndex);
        
		softMenu.setTitle("选择");
		softMenu.setRightLabel("取消");
	}

	public final void handleKey(int keyCode) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
			case 5 :
			case 7 :
				choices.selectedIndex = overlay.getSelectedIndex();
				
				callback.onShow();
				break;
			case 6 : // 返回
				callback.onHide();
				break;
			default :
				super.handleKey(keyCode);
		}
		AppState.dirty = true;
	}
	
	public final void onItemSelected(int index) {
		choices.reset();
		choices.selectedIndex = index;
		callback.onShow();
	}
}

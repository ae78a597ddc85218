package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

/**
 * 单选对话框页面
 */
public final class ChoiceDialog extends BasePage implements ItemSelectionListener {
	private ChoiceItem choices;
	private ChoiceListener callback;
	
	public ChoiceDialog(MainCanvas host, ChoiceItem choice, ChoiceListener callback) {
		super(host);
		
		this.commandBar = new ScrollContainer(AppConfig.screenWidth,  AppConfig.screenHeight);
		this.commandBar.setBorderColor(ThemeColors.getInstance().colorLightGrayAlt);
		this.callback = callback;
		this.choices = choice;
		
   		int listHeight = choice.options.length * 30;
        
   		if (AppConfig.screenHeight - choice.getY() - choice.getHeight() - AppConfig.commandBarHeight > listHeight) {
   			this.commandBar.setY(choice.getY() + choice.getHeight());
   			this.commandBar.setWidth(choice.getWidth() / 2 + 1);
   			this.commandBar.setX(choice.getX() + choice.getWidth() / 2);
   			this.commandBar.setHeight(listHeight);
   			this.overlay = new ItemListView(choice.getWidth() / 2 + 1, listHeight);
   			this.overlay.setY(choice.getY() + choice.getHeight());
   			this.overlay.setX(choice.getX() + choice.getWidth() / 2);
   		} else if (AppConfig.screenHeight - choice.getY() - choice.getHeight() - 10 - AppConfig.commandBarHeight > 100 - 10) {
   			this.commandBar.setY(choice.getY() + choice.getHeight());
   			this.commandBar.setWidth(choice.getWidth() / 2 + 1);
   			this.commandBar.setX(choice.getX() + choice.getWidth() / 2);
   			this.commandBar.setHeight(100 - 10);
   			this.overlay = new ItemListView(choice.getWidth() / 2 + 1, 100 - 10);
   			this.overlay.setY(choice.getY() + choice.getHeight());
   			this.overlay.setX(choice.getX() + choice.getWidth() / 2);
   		} else {
   			// 上移框
   			if (listHeight > choice.getY()) {
   				this.commandBar.setHeight(choice.getY() - AppConfig.borderWidth);
   				this.overlay = new ItemListView(choice.getWidth() / 2 + 1, 100 - 10);
   			} else {
   				this.commandBar.setHeight(listHeight);
   				this.overlay = new ItemListView(choice.getWidth() / 2 + 1, listHeight);
   			}
   			
   			this.commandBar.setY(choice.getY() - this.commandBar.getHeight());
   			this.commandBar.setWidth(choice.getWidth() / 2 + 1);
   			this.commandBar.setX(choice.getX() + choice.getWidth() / 2);
   			this.overlay.setY(choice.getY() - this.commandBar.getHeight());
   			this.overlay.setX(choice.getX() + choice.getWidth() / 2);
   		}
   		
   		this.commandBar.addItem(this.overlay);
   		
        for (int i = 0; i < choice.options.length; i++) {
        	TextButtonItem item = new TextButtonItem(choice.options[i], i, this, overlay);
        	overlay.addItem(item);
        }
        
        overlay.selectItem(choice.selectedIndex);
        
		softMenu.setTitle("选择");
		softMenu.setRightLabel("取消");
	}

	public final void handleKey(int keyCode) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
			case 5 :
			case 7 :
				choices.selectedIndex = overlay.getSelectedIndex();
				
				callback.onChoiceMade();
				break;
			case 6 : // 返回
				callback.onChoiceCancelled();
				break;
			default :
				super.handleKey(keyCode);
		}
		AppState.dirty = true;
	}
	
	public final void onItemSelected(int index) {
		choices.reset();
		choices.selectedIndex = index;
		callback.onChoiceMade();
	}
}

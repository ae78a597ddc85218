/*
 * Shows a drop-down single-choice list beside a ChoiceItem and reports the outcome through a
 * ChoiceListener. The list sits on the right half of that item. The constructor picks where the
 * list goes and adds one TextButtonItem per option, with this page as the selection listener. A
 * confirm key copies the list's highlighted index into the ChoiceItem, and a tap on an entry
 * arrives through onItemSelected; both paths end in onChoiceMade. Key code 6 ends in
 * onChoiceCancelled instead.
 */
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
		
		this.container = new ScrollContainer(AppConfig.screenWidth,  AppConfig.screenHeight);
		this.container.setBorderColor(ThemeColors.getInstance().colorLightGrayAlt);
		this.callback = callback;
		this.choices = choice;
		
   		// Each option gets 30 pixels, so four options need a 120-pixel list.
   		int listHeight = choice.options.length * 30;
        
   		// Three placements are tried in order: below the item at full height, below it clipped to
   		// 90 pixels, then above it. Example: screen height 320, soft-key bar 20, item at y 200
   		// with height 20, four options. That leaves 80 pixels below, which fails both tests, so
   		// the list opens upward with height 120 and top 80.
   		if (AppConfig.screenHeight - choice.getY() - choice.getHeight() - AppConfig.softKeyBarHeight > listHeight) {
   			this.container.setY(choice.getY() + choice.getHeight());
   			this.container.setWidth(choice.getWidth() / 2 + 1);
   			this.container.setX(choice.getX() + choice.getWidth() / 2);
   			this.container.setHeight(listHeight);
   			this.overlay = new ItemListView(choice.getWidth() / 2 + 1, listHeight);
   			this.overlay.setY(choice.getY() + choice.getHeight());
   			this.overlay.setX(choice.getX() + choice.getWidth() / 2);
   		} else if (AppConfig.screenHeight - choice.getY() - choice.getHeight() - 10 - AppConfig.softKeyBarHeight > 100 - 10) {
   			this.container.setY(choice.getY() + choice.getHeight());
   			this.container.setWidth(choice.getWidth() / 2 + 1);
   			this.container.setX(choice.getX() + choice.getWidth() / 2);
   			this.container.setHeight(100 - 10);
   			this.overlay = new ItemListView(choice.getWidth() / 2 + 1, 100 - 10);
   			this.overlay.setY(choice.getY() + choice.getHeight());
   			this.overlay.setX(choice.getX() + choice.getWidth() / 2);
   		} else {
   			// 上移框
   			if (listHeight > choice.getY()) {
   				this.container.setHeight(choice.getY() - AppConfig.borderWidth);
   				this.overlay = new ItemListView(choice.getWidth() / 2 + 1, 100 - 10);
   			} else {
   				this.container.setHeight(listHeight);
   				this.overlay = new ItemListView(choice.getWidth() / 2 + 1, listHeight);
   			}
   			
   			// The top is taken from the container height set just above, so the box ends exactly
   			// at the item's top edge.
   			this.container.setY(choice.getY() - this.container.getHeight());
   			this.container.setWidth(choice.getWidth() / 2 + 1);
   			this.container.setX(choice.getX() + choice.getWidth() / 2);
   			this.overlay.setY(choice.getY() - this.container.getHeight());
   			this.overlay.setX(choice.getX() + choice.getWidth() / 2);
   		}
   		
   		this.container.addItem(this.overlay);
   		
        for (int i = 0; i < choice.options.length; i++) {
        	TextButtonItem item = new TextButtonItem(choice.options[i], i, this, overlay);
        	overlay.addItem(item);
        }
        
        // The current value is highlighted when the list opens.
        overlay.selectItem(choice.selectedIndex);
        
		softMenu.setTitle("选择");
		softMenu.setRightLabel("取消");
	}

	public final void handleKey(int keyCode) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
			case 5 :
			case 7 :
				// Confirm keys commit whichever entry the list currently highlights, not
				// necessarily the one last tapped.
				choices.selectedIndex = overlay.getSelectedIndex();
				
				callback.onChoiceMade();
				break;
			case 6 : // 返回
				callback.onChoiceCancelled();
				break;
			default :
				super.handleKey(keyCode);
		}
		// A repaint is requested after every key, including keys passed on to the base class.
		AppState.repaintRequested = true;
	}
	
	public final void onItemSelected(int index) {
		// The ChoiceItem is reset before the new index is stored, and the listener is told
		// afterwards.
		choices.reset();
		choices.selectedIndex = index;
		callback.onChoiceMade();
	}
}

package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;
import java.util.Vector;

/**
 * 观看分组微博时，选择其它分组的页面。
 * 
 */
public final class GroupPickerPage extends BasePage implements ItemSelectionListener {
	private GroupTask model;
	private String[] menuLabels = { "打开", "刷新", "新建分组", "编辑分组", "删除分组",
			"分组成员" };
	public GroupPickerPage(MainCanvas m, GroupTask model) {
		super(m);
		this.model = model;
		flags = 87;
		LabelItem title = new LabelItem("选择分组");
		title.setX(0);
		title.setY(0);
		title.setWidth(AppConfig.screenWidth);
		commandBar.addItem(title);
		overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight
				- AppConfig.bottomBarHeight - title.getHeight());
		overlay.setY(title.getHeight());
		commandBar.addItem(this.overlay);
		if (this.model != null) {
			onLayout(0);
		}
	}

	public final void onLayout(int which) {
		overlay.clear();
		// 加入"我的微博"
		TextButtonItem item = new TextButtonItem("我的微博", -2, this, overlay, (byte) 1);
		overlay.addItem(item);

		if (model != null && model.groups != null) {
			for (int i = 0; i < model.groups.size(); i++) {
				UserInfo group = (UserInfo) model.groups.elementAt(i);
				item = new TextButtonItem(group.avatarUrl, i, this, overlay, (byte) 1);
				overlay.addItem(item);
			}
		}
		if (model != null && model.specialGroups != null) {
			for (int i = 0; i < model.specialGroups.size(); i++) {
				UserInfo group = (UserInfo) model.specialGroups.elementAt(i);
				item = new TextButtonItem(group.avatarUrl, model.groups.size() + i,
						this, overlay, (byte) 1);
				overlay.addItem(item);
			}
		}
		overlay.scrollToEdge((byte) 1);

		AppState.needsRefresh = true;
		
	}

	public final void onItemSelected(int id) {
		if (id >= 0) {
			UserInfo group = getSelectedGroup();
			ItemData data = new ItemData(this.flags, 0,
					group);
			host.navigateTo(data);
		} else if (id == -1) {
			ItemData data = new ItemData(this.flags, 0,
					null);
			host.navigateTo(data);
		} else if (id == -2) {
			UserInfo ok = new UserInfo();
			ok.name = "我的微博";
			ok.avatarUrl = "我的微博";
			ItemData data = new ItemData(this.flags, 0,
					ok);
			host.navigateTo(data);
		}

	}

	public final void onHide(int menuId) {
		switch (menuId) {
		case 0:
			if (overlay.getSelectedIndex() == 0) {
				onItemSelected(-2);
				break;
			}
			onItemSelected(overlay.getSelectedIndex() - 1);
			break;
		case 1:
			model.loadGroups(model.uid, true);
			break;
		case 2:
			Vector dataA = new Vector();
			dataA.addElement(model);
			ItemData dataP = new ItemData(this.flags, 100, dataA);
			host.navigateTo(dataP);
			break;
		case 3:// 编辑分组
			UserInfo info = (UserInfo) model.groups.elementAt(overlay
					.getSelectedIndex() - 1);
			Vector data = new Vector();
			data.addElement(model);
			data.addElement(info);
			ItemData data2 = new ItemData(this.flags, 100, data);
			host.navigateTo(data2);
			break;
		case 4:// 删除分组
			info = (UserInfo) model.groups.elementAt(overlay
					.getSelectedIndex() - 1);
			model.submitOperation(null, info.name, 3);
			break;
		case 5:// 分组成员
			info = (UserInfo) model.groups.elementAt(overlay
					.getSelectedIndex() - 1);
			data = new Vector();
			data.addElement(model);
			data.addElement(info);
			ItemData data3 = new ItemData(this.flags, 106, info);
			host.navigateForward(data3);
			break;
		}
		dismissMenu();
	}
	private UserInfo getSelectedGroup() {
		UserInfo group = new UserInfo();
		group = null;
		int idx = overlay.getSelectedIndex();

		if (idx == 0) {
			group = null;
		} else if (idx > model.groups.size()) {
			group = (UserInfo) model.specialGroups.elementAt(idx
					- model.groups.size() - 1);
		} else {
			group = (UserInfo) model.groups.elementAt(idx - 1);
		}
		return group;
	}
	public final void handleKey(int keyCode) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
		case 6:// 返回键
			host.restoreScreen(false);
			break;
		default:
			super.handleKey(keyCode);
		}
	}
	protected final void onBack() {
		softMenu.items.removeAllElements();
		UserInfo current = getSelectedGroup();
		for (int i = 0; i < menuLabels.length; i++) {
			// 选中"我的微博"时不提供分组的编辑、删除和成员菜单
			if (overlay.getSelectedIndex() == 0
					&& (i == 3 || i == 4 || i == 5))
				continue;
			if (current != null && "3".equals(current.signature)
					&& (i == 3 || i == 4 || i == 5)) {
				continue;
			}
			OptionMenuItem item = new OptionMenuItem(menuLabels[i], i, this, softMenu);
			softMenu.addItem(item);
		}
		softMenu.openMenu();
	}
}

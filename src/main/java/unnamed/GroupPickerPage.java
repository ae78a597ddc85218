/*
 * Lists the choices for which group to view: a fixed "我的微博" entry, then model.groups, then
 * model.specialGroups, all under a title label. Choosing one navigates with ItemData(flags, 0,
 * group). The options menu also offers refresh, create, edit, delete and members. Because of the
 * leading entry, list positions run one ahead of the indexes into model.groups, and the ids of
 * special groups continue after the count of normal groups.
 */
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
		container.addItem(title);
		overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight
				- AppConfig.softKeyBarHeight - title.getHeight());
		overlay.setY(title.getHeight());
		container.addItem(this.overlay);
		// Without a model, the list stays empty until onLayout is called.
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
				GroupInfo group = (GroupInfo) model.groups.elementAt(i);
				item = new TextButtonItem(group.title, i, this, overlay, (byte) 1);
				overlay.addItem(item);
			}
		}
		if (model != null && model.specialGroups != null) {
			for (int i = 0; i < model.specialGroups.size(); i++) {
				GroupInfo group = (GroupInfo) model.specialGroups.elementAt(i);
				// For example, with 3 groups the first special group gets id 3 and sits at list
				// position 4.
				item = new TextButtonItem(group.title, model.groups.size() + i,
						this, overlay, (byte) 1);
				overlay.addItem(item);
			}
		}
		overlay.scrollToEdge((byte) 1);

		AppState.repaintRequested = true;
		
	}

	/**
	 * For ids of 0 or more, the group comes from the list's selected position, not from id. Id -2
	 * builds a GroupInfo whose gid and title are both "我的微博".
	 */
	public final void onItemSelected(int id) {
		if (id >= 0) {
			GroupInfo group = getSelectedGroup();
			host.navigateTo(new ItemData(this.flags, 0,
					group));
		} else if (id == -1) {
			host.navigateTo(new ItemData(this.flags, 0,
					null));
		} else if (id == -2) {
			GroupInfo ok = new GroupInfo();
			ok.gid = "我的微博";
			ok.title = "我的微博";
			host.navigateTo(new ItemData(this.flags, 0,
					ok));
		}

	}

	public final void onMenuItemChosen(int menuId) {
		switch (menuId) {
		case 0:
			// Only the sign of the id passed matters, since onItemSelected looks the group up from
			// the selection itself.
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
			// The create request carries only the model, while the edit request also carries the
			// group as its second element; both go to target 100.
			Vector args = new Vector();
			args.addElement(model);
			host.navigateTo(new ItemData(this.flags, 100, args));
			break;
		case 3:// 编辑分组
			// A position minus one indexes model.groups. showOptionsMenu hides edit, delete and
			// members at position 0 and for groups whose typeId is "3".
			GroupInfo info = (GroupInfo) model.groups.elementAt(overlay
					.getSelectedIndex() - 1);
			Vector data = new Vector();
			data.addElement(model);
			data.addElement(info);
			host.navigateTo(new ItemData(this.flags, 100, data));
			break;
		case 4:// 删除分组
			info = (GroupInfo) model.groups.elementAt(overlay
					.getSelectedIndex() - 1);
			// Delete asks the model to run operation 3 on the group's gid.
			model.submitOperation(null, info.gid, 3);
			break;
		case 5:// 分组成员
			info = (GroupInfo) model.groups.elementAt(overlay
					.getSelectedIndex() - 1);
			data = new Vector();
			data.addElement(model);
			data.addElement(info);
			host.navigateTo(new ItemData(this.flags, 106, info));
			break;
		}
		dismissMenu();
	}
	/**
	 * Position 0 gives null. A position past the normal groups maps into specialGroups; for
	 * example, with 3 groups, position 5 gives special group 1. Any other position gives
	 * groups[position - 1].
	 */
	private GroupInfo getSelectedGroup() {
		GroupInfo group = new GroupInfo();
		group = null;
		int idx = overlay.getSelectedIndex();

		if (idx == 0) {
			group = null;
		} else if (idx > model.groups.size()) {
			group = (GroupInfo) model.specialGroups.elementAt(idx
					- model.groups.size() - 1);
		} else {
			group = (GroupInfo) model.groups.elementAt(idx - 1);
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
	protected final void showOptionsMenu() {
		softMenu.items.removeAllElements();
		GroupInfo current = getSelectedGroup();
		for (int i = 0; i < menuLabels.length; i++) {
			// 选中"我的微博"时不提供分组的编辑、删除和成员菜单
			if (overlay.getSelectedIndex() == 0
					&& (i == 3 || i == 4 || i == 5))
				continue;
			// Groups whose typeId is "3" also get no edit, delete or members entries.
			if (current != null && "3".equals(current.typeId)
					&& (i == 3 || i == 4 || i == 5)) {
				continue;
			}
			OptionMenuItem item = new OptionMenuItem(menuLabels[i], i, this, softMenu);
			softMenu.addItem(item);
		}
		softMenu.openMenu();
	}
}

/*
 * File browser for picking a local image. It starts at a synthetic top node whose children are the
 * file system roots, shows the current directory's entries as buttons, and goes down or up as they
 * are selected. A directory's contents are loaded when it is entered with no children yet. For an
 * EditProfilePage listener only subfolders and .jpg or .jpeg files are kept. Choosing a file
 * checks its size and passes the path to the FilePickListener when it is under 512000 bytes, while
 * the right soft key calls onDone instead.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class ImageFileBrowserScreen extends BasePage implements ItemSelectionListener {
	private FilePickListener pickListener;
	private FileNode currentDir;
	private Image folderIcon;
	private Image fileIcon;

	public ImageFileBrowserScreen(MainCanvas host, FilePickListener pickListener) throws Exception {
		super(host);
		this.flags = 61;
		try {
			// Failures while listing the roots are rethrown, so the screen is never built without
			// a top node.
			Enumeration roots = FileSystemRegistry.listRoots();
			// The top node has no path and no parent, so onLayout shows no ".." entry there.
			this.currentDir = new FileNode(null, null);
			while (roots.hasMoreElements()) {
				String root = (String) roots.nextElement();
				this.currentDir.children
						.addElement(new FileNode("file:///" + root, this.currentDir));
			}
		} catch (Exception e) {
			throw e;
		}
		this.pickListener = pickListener;
		try {
			// If loading fails the error is only printed and the icon fields stay null.
			this.folderIcon = Image.createImage("/file.png");
			this.fileIcon = Image.createImage("/text.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Widget titleBar = new LogoTitleBar("本地图片");
		titleBar.setX(0);
		titleBar.setY(0);
		titleBar.setWidth(AppConfig.screenWidth);
		this.container.addItem(titleBar);
		this.overlay = new ItemListView(AppConfig.screenWidth,
				AppConfig.screenHeight - titleBar.getHeight() - AppConfig.margin);
		this.overlay.setY(titleBar.getHeight());
		this.container.addItem(this.overlay);
		onLayout(0);
	}

	public final void handleKey(int keyCode) {
		switch (ScreenPainter.mapKeyCode(keyCode)) {
		// Keys 4 and 5 are both forwarded to the base handler as the first configured key code.
		case 4:
		case 5:
			super.handleKey(AppConfig.keyCodes[0]);
			return;
		case 6:
			this.pickListener.onDone();
			return;
		default:
			super.handleKey(keyCode);
			return;
		}
	}

	public final void onLayout(int reason) {
		this.overlay.clear();
		if (this.currentDir != null) {
			if (this.currentDir.parent != null) {
				// The ".." entry uses id -1, which onItemSelected treats as a move to the parent.
				TextButtonItem upItem = new TextButtonItem("..", -1, this, this.overlay);
				upItem.setIcon(this.folderIcon);
				this.overlay.addItem(upItem);
			}
			if (this.currentDir.children != null)
				for (int i = 0; i < this.currentDir.children.size(); i++) {
					FileNode node = (FileNode) this.currentDir.children.elementAt(i);
					// Each button's id is its index in children, and onItemSelected uses it to
					// fetch the node back.
					TextButtonItem item = new TextButtonItem(node.name, i, this, this.overlay);
					if (node.isDirectory) {
						item.setIcon(this.folderIcon);
					} else {
						item.setIcon(this.fileIcon);
					}
					this.overlay.addItem(item);
				}
			this.overlay.scrollToEdge((byte) 1);
		}
		AppState.repaintRequested = true;
	}

	public final void paint(Graphics g) {
		this.container.paint(g);
		ScreenPainter.drawSoftKeyBarFull(g, "打开", "返回", null, MainCanvas.instance.unreadHint, true);
	}

	public final void onItemSelected(int index) {
		if (index >= 0) {
			FileNode node = (FileNode) this.currentDir.children.elementAt(index);
			int size;
			if (node.isDirectory) {
				// Children are read only while the list is empty, so a directory with entries is
				// read once, but an empty one is read again on each visit.
				if (node.children.size() == 0) {
					if ((this.pickListener instanceof EditProfilePage)) {
						// The path is lowercased before matching, so ".JPG" also matches.
						String[] extensions = { ".jpeg", ".jpg" };
						try {
							FileConnection connection = (FileConnection) Connector
									.open(node.path);
							if (node.isDirectory) {
								Enumeration entries = connection.list();
								while (entries.hasMoreElements()) {
									String childPath = node.path
											+ entries.nextElement();
									for (int k = 0; k < extensions.length; k++) {
										// subfolders end with "/" and are always listed
										if (childPath.toLowerCase().endsWith(extensions[k]) || childPath.endsWith("/")) {
											node.children.addElement(new FileNode(childPath, node));
											break;
										}
									}
								}
							}
							connection.close();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						node.loadChildren();
					}
				}
				// The directory is entered even if reading failed, and it then shows only the ".."
				// entry.
				this.currentDir = node;
				onLayout(0);
			} else {
				// A negative size means the file could not be read. The 512000-byte limit is shown
				// to the user as 500K.
				size = FileUtil.fileSize(node.path);
				if (size < 0) {
					MainCanvas.instance.showMessage("无法读取该文件！");
				} else {
					if (size < 512000) {
						this.pickListener.onResult(node.path);
					} else {
						MainCanvas.instance.showMessage("图片大小不能超过500K");
					}
					return;
				}
			}
		} else {
			// A negative id other than a file index moves up one level, and at the top node
			// nothing happens.
			FileNode parent = this.currentDir.parent;
			if (parent != null) {
				this.currentDir = parent;
				onLayout(0);
			}
		}
	}
}

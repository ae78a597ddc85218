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

	public ImageFileBrowserScreen(MainCanvas paramMainCanvas, FilePickListener paramResultListener2) throws Exception {
		super(paramMainCanvas);
		this.flags = 61;
		try {
			Enumeration localEnumeration = FileSystemRegistry.listRoots();
			this.currentDir = new FileNode(null, null);
			while (localEnumeration.hasMoreElements()) {
				String str = (String) localEnumeration.nextElement();
				this.currentDir.children
						.addElement(new FileNode("file:///" + str, this.currentDir));
			}
		} catch (Exception localException) {
			throw localException;
		}
		this.pickListener = paramResultListener2;
		try {
			this.folderIcon = Image.createImage("/file.png");
			this.fileIcon = Image.createImage("/text.png");
		} catch (Exception localIOException) {
			localIOException.printStackTrace();
		}
		Widget localTitleBar = new LogoTitleBar("本地图片");
		localTitleBar.setX(0);
		localTitleBar.setY(0);
		localTitleBar.setWidth(AppConfig.screenWidth);
		this.commandBar.addItem(localTitleBar);
		this.overlay = new ItemListView(AppConfig.screenWidth,
				AppConfig.screenHeight - localTitleBar.getHeight() - AppConfig.margin);
		this.overlay.setY(localTitleBar.getHeight());
		this.commandBar.addItem(this.overlay);
		onLayout(0);
	}

	public final void handleKey(int paramInt) {
		int k = 0;
		k = ScreenPainter.mapKeyCode(paramInt);
		switch (k) {
		case 4:
		case 5:
			super.handleKey(AppConfig.softKeys[0]);
			return;
		case 6:
			this.pickListener.onDone();
			return;
		default:
			super.handleKey(paramInt);
			return;
		}
	}

	public final void onLayout(int paramInt) {
		this.overlay.clear();
		if (this.currentDir != null) {
			if (this.currentDir.parent != null) {
				TextButtonItem localListItem = new TextButtonItem("..", -1, this, this.overlay);
				localListItem.setIcon(this.folderIcon);
				this.overlay.addItem(localListItem);
			}
			if (this.currentDir.children != null)
				for (int i = 0; i < this.currentDir.children.size(); i++) {
					FileNode localFileNode = (FileNode) this.currentDir.children.elementAt(i);
					TextButtonItem localListItem = new TextButtonItem(localFileNode.name, i, this, this.overlay);
					if (localFileNode.isDirectory) {
						localListItem.setIcon(this.folderIcon);
					} else {
						localListItem.setIcon(this.fileIcon);
					}
					this.overlay.addItem(localListItem);
				}
			this.overlay.scrollToEdge((byte) 1);
		}
		AppState.needsRedraw = true;
	}

	public final void paint(Graphics paramGraphics) {
		this.commandBar.paint(paramGraphics);
		ScreenPainter.drawSoftKeyBarFull(paramGraphics, "打开", "返回", null, MainCanvas.instance.hintMessage, true);
	}

	public final void onItemSelected(int paramInt) {
		if (paramInt >= 0) {
			FileNode localFileNode = (FileNode) this.currentDir.children.elementAt(paramInt);
			int i;
			if (localFileNode.isDirectory) {
				if (localFileNode.children.size() == 0) {
					if ((this.pickListener instanceof EditProfilePage)) {
						String[] arrayOfString = { ".jpeg", ".jpg" };
						try {
							FileConnection localFileConnection = (FileConnection) Connector
									.open(localFileNode.path);
							if (localFileNode.isDirectory) {
								Enumeration localEnumeration = localFileConnection.list();
								while (localEnumeration.hasMoreElements()) {
									String str = localFileNode.path
											+ (String) localEnumeration.nextElement();
									for (int k = 0; k < arrayOfString.length; k++) {
										// subfolders end with "/" and are always listed
										if (str.toLowerCase().endsWith(arrayOfString[k]) || str.endsWith("/")) {
											localFileNode.children.addElement(new FileNode(str, localFileNode));
											break;
										}
									}
								}
							}
							localFileConnection.close();
						} catch (IOException localIOException) {
							localIOException.printStackTrace();
						} catch (SecurityException localSecurityException) {
							localSecurityException.printStackTrace();
						} catch (Exception localException) {
							localException.printStackTrace();
						}
					} else {
						localFileNode.loadChildren();
					}
				}
				this.currentDir = localFileNode;
				onLayout(0);
			} else {
				i = FileUtil.fileSize(localFileNode.path);
				if (i < 0) {
					MainCanvas.instance.showMessage("无法读取该文件！");
				} else {
					if (i < 512000) {
						this.pickListener.onResult(localFileNode.path);
					} else {
						MainCanvas.instance.showMessage("图片大小不能超过500K");
					}
					return;
				}
			}
		} else {
			FileNode localFileNode = this.currentDir.parent;
			if (localFileNode != null) {
				this.currentDir = localFileNode;
				onLayout(0);
			}
		}
	}
}

/*
 * Lets the user walk the device's directories and pick a folder and file name to write a byte
 * array as an image. The constructor builds a nameless root FileNode whose children are the file
 * system roots, then a title bar and a list that refreshList fills from currentNode.
 * onItemSelected moves currentNode down, listing subdirectories on first visit, or back up through
 * the ".." row. The left soft key stores the chosen directory and opens a text input; onInputDone
 * turns the name into savePath, and saveImage writes saveData there and reports the outcome. Data,
 * directory, name and path are static, so all instances share them and each new page overwrites
 * them.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class FileSavePage extends BasePage implements ItemSelectionListener, TextCallback {
    /**
     * Directory whose children are listed; its parent is null only for the root node that holds
     * the file system roots.
     */
    private FileNode currentNode;
    private Image folderIcon;
    /**
     * Bytes to write, set by the constructor and read by both write paths.
     */
    private static byte[] saveData;
    //保存的目录
    private static String saveDirectory;
    private static String defaultName;
    private static String savePath;
    /**
     * Left soft key text; an empty value makes handleKey ignore the confirm key.
     */
    private String leftCommand = "确定";

    public FileSavePage(MainCanvas host, String path, byte[] data) {
        super(host);
        super.flags = 94;
        FileSavePage.defaultName = path;
        FileSavePage.saveData = data;
        try {
            Enumeration e = FileSystemRegistry.listRoots();
            currentNode = new FileNode(null, null);
            while (e.hasMoreElements()) {
                String root = (String) e.nextElement();
                FileNode node = new FileNode(new StringBuffer().append("file:///").append(root).toString(), currentNode);
                currentNode.children.addElement(node);
            }
        } catch (Exception e) {
            // currentNode stays null if listRoots itself throws, and refreshList then shows an
            // empty list.
            host.showMessage("无法保存");
        }
        try {
            folderIcon = Image.createImage("/file.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogoTitleBar titleBar = new LogoTitleBar("保存图片");
        titleBar.setX(0);
        titleBar.setY(0);
        titleBar.setWidth(AppConfig.screenWidth);
        super.container.addItem(titleBar);
        // The list fills the screen between the title bar and the soft key bar.
        super.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - titleBar.getHeight() - AppConfig.softKeyBarHeight);
        super.overlay.setY(titleBar.getHeight());
        super.container.addItem(super.overlay);
        refreshList(0);
    }

    public final void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            case 6: {
                host.restoreScreen(false);
                return;
            }
            case 5: {
                if ("".equals(this.leftCommand)) {
                    return;
                }
                // Maps the list position to a node: below the root, position 0 is ".." and means
                // save into the current directory, and position n is child n-1; at the root there
                // is no "..", so position 0 becomes child 0.
                int index = super.overlay.getSelectedIndex();
                if (this.currentNode.parent == null) {
                    index++;   // the top level shows no ".." entry
                }
                FileNode node;
                if (index == 0) {
                    node = this.currentNode;
                } else {
                    node = (FileNode) this.currentNode.children.elementAt(index - 1);
                }
                // Kept in a static field until the name comes back through onInputDone.
                FileSavePage.saveDirectory = node.path;
                // Input is capped at 30 characters and starts with the default name; this page
                // receives the result as the callback.
                new TextInputScreen(
                        "保存图片的名称", FileSavePage.defaultName, 30, 0, this, 0);
                return;
            }
            case 4: {
                // Key class 4 is passed to the base page as the first configured key code.
                super.handleKey(AppConfig.keyCodes[0]);
                return;
            }
            default: {
                super.handleKey(keyCode);
                return;
            }
        }
    }

    /**
     * Only directory children get rows, each tagged with its index in children so onItemSelected
     * can look it up; the ".." row is tagged -1.
     */
    public final void refreshList(int reason) {
        super.overlay.clear();
        if (this.currentNode != null) {
            // ".." leads back to the parent directory
            if (this.currentNode.parent != null) {
                TextButtonItem upItem = new TextButtonItem("..", -1, this,
                        super.overlay);
                upItem.setIcon(this.folderIcon);
                super.overlay.addItem(upItem);
            }
            if (this.currentNode.children != null) {
                for (int i = 0; i < this.currentNode.children.size(); i++) {
                    FileNode node = (FileNode) this.currentNode.children.elementAt(i);
                    TextButtonItem item = null;
                    if (node.isDirectory) {
                        item = new TextButtonItem(node.name, i, this,
                                super.overlay);
                        item.setIcon(this.folderIcon);
                    }
                    if (item != null) {
                        super.overlay.addItem(item);
                    }
                }
            }
            super.overlay.scrollToEdge((byte) 1);
        }
        // Sets the shared repaint flag so the new list is drawn.
        AppState.repaintRequested = true;
    }

    public final void paint(Graphics graphics) {
        super.container.paint(graphics);
        ScreenPainter.drawSoftKeyBarFull(graphics, this.leftCommand, "返回", null, host.unreadHint, true);
    }

    public final void onItemSelected(int index) {
        // Non-negative values are child indexes from refreshList; -1 from the ".." row moves up to
        // the parent.
        if (index >= 0) {
            FileNode node = (FileNode) this.currentNode.children.elementAt(index);
            if (node.isDirectory) {
                // An empty children vector counts as not yet listed, so an empty directory is
                // listed again each time it is opened.
                if (node.children.size() == 0) {
                    // load the subdirectories on first visit
                    FileConnection connection = null;
                    try {
                        connection = (FileConnection) Connector.open(node.path);
                        if (node.isDirectory) {
                            Enumeration entries = connection.list();
                            while (entries.hasMoreElements()) {
                                // Entries from list() are relative names; only those ending in "/"
                                // are kept, so files are skipped and every stored child path ends
                                // in "/", ready for a file name.
                                String childPath = new StringBuffer().append(node.path)
                                        .append(entries.nextElement()).toString();
                                if (childPath.endsWith("/")) {
                                    FileNode child = new FileNode(childPath, node);
                                    child.isDirectory = true;
                                    node.children.addElement(child);
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // The connection is closed in every case, and a failed listing just
                            // leaves the directory empty.
                            if (connection != null) connection.close();
                        } catch (IOException e) {
                        }
                    }
                }
                this.currentNode = node;
                refreshList(0);
            }
            return;
        }
        FileNode parent = this.currentNode.parent;
        if (parent != null) {
            this.currentNode = parent;
            refreshList(0);
        }
    }

    public final void onInputDone(String name, int action) {
        // TextInputScreen saves right after this
        setFileName(name, action);
    }

    /**
     * Writes through FileUtil.writeFile and maps its result code to a message, counting any
     * exception as code 0; every code but 3 restores the previous screen, while 3 keeps the page
     * and asks whether to overwrite.
     */
    public final void saveImage() {
        int result;
        try {
            result = FileUtil.writeFile(FileSavePage.savePath, FileSavePage.saveData);
        } catch (Exception ex) {
            result = 0;
        }
        switch (result) {
            case 0: {
                host.showMessage("该目录无法保存");
                host.restoreScreen(true);
                return;
            }
            case 1: {
                host.showMessage("图片保存成功");
                host.restoreScreen(true);
                return;
            }
            case 2: {
                host.showMessage("无法保存");
                host.restoreScreen(true);
                return;
            }
            case 3: {
                host.showOverwritePrompt("文件已存在是否覆盖？");
                return;
            }
            case 4: {
                host.showMessage("无保存权限");
                host.restoreScreen(true);
                return;
            }
        }
    }

    // 1 = written, 2 = file could not be opened, 0 = nothing to save or write failed
    public static int writeFile() {
        if (FileSavePage.savePath == null || FileSavePage.saveData == null) {
            return 0;
        }
        FileConnection fc = null;
        OutputStream os = null;
        try {
            try {
                fc = (FileConnection) Connector.open(FileSavePage.savePath, Connector.READ_WRITE);
            } catch (Exception e) {
                return 2;
            }
            // A missing file is created; an existing one is cut to zero length first so shorter
            // data leaves none of the old bytes behind.
            if (!fc.exists()) {
                fc.create();
            } else {
                fc.truncate(0);
            }
            os = fc.openOutputStream();
            os.write(FileSavePage.saveData);
            os.flush();
            os.close();
            fc.close();
        } catch (IOException ex) {
            // On a write failure the stream and the connection are both closed before returning 0;
            // close errors are ignored.
            try {
                if (os != null) os.close();
            } catch (IOException e) {
            }
            try {
                fc.close();
            } catch (IOException e) {
            }
            return 0;
        }
        return 1;
    }

    public final void setFileName(String fileName, int action) {
        // Plain concatenation with no separator, so saveDirectory has to end in "/", as listed
        // subdirectory paths do.
        FileSavePage.savePath = new StringBuffer().append(FileSavePage.saveDirectory)
                .append(fileName).toString();
    }
}

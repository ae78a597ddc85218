package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Represents a single user entry.
 */
public final class UserEntry {
	/** 关联的图片加载器（可选） */
	public ImageCallback user = null;
	/** 头像图片对象 */
	public Image avatar;
	/** 用户昵称 */
	public String nickname;
	/** 显示文本 */
	public String text = "";
	/** 可用标志 */
	public int status = -1;
	/** 头像URL */
	public String url;
}

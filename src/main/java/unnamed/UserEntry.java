package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Represents a single user entry.
 */
public final class UserEntry {
	/** 关联的图片加载器（可选） */
	public ImageCallback avatarView = null;
	/** 头像图片对象 */
	public Image avatar;
	/** 用户 uid */
	public String uid;
	/** 显示文本 */
	public String text = "";
	/** 与当前用户的关系 (relation) */
	public int relation = -1;
	/** 头像URL */
	public String url;
}

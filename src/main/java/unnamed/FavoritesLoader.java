/*
 * Loads one page of a user's favorited posts from the server, parses the XML reply into Mblog
 * items, and then fetches their avatar images one at a time. loadPage sends a type 1 request with
 * this object as handler. onData records the request and its type, then either decodes an avatar
 * (type 2) or passes the bytes to the host's response parser with this object. handleResponse
 * dispatches a parsed root by the recorded type. The page counter is static, so every instance
 * shares it, and requestMode tells parseFavorites whether to replace the list or treat the reply
 * as a previous or next page. Avatar loading is driven from outside: a caller checks hasMore and
 * loadingImage, calls loadNextImage, and each result or failure moves imageIndex on through
 * advanceImage.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainCanvas;

/**
 * 收藏管理器。
 */
public final class FavoritesLoader extends MblogListModel implements Loadable {
	/**
	 * Type of the latest request answered, set in onData and read by handleResponse to pick a
	 * handler.
	 */
	private int responseType;
	/**
	 * Cleared by loadPage and by advanceImage after the last item; an avatar reply that arrives
	 * while it is false is dropped.
	 */
	public boolean hasMore = true; // 是否还有图片待加载
	public boolean loadingImage; // 是否正在加载图片
	/**
	 * Position in items of the avatar being fetched; reset to 0 whenever a new list is requested
	 * or parsed.
	 */
	private int imageIndex; // 图片索引
	/**
	 * Static, so every loader and FavoritesPage share one counter; it moves only after a previous
	 * or next page has been parsed successfully.
	 */
	public static int currentPage = 1; // 当前页数
	public int pageSize = AppConfig.getPageSize(); // 每页总数
	public int totalCount = 0; // 总记录数
	public Account user; // 用户账号
	/**
	 * Set by FavoritesPage before loadPage and put back to -1 once a paged reply is accepted.
	 */
	public int requestMode = -1; // 请求模式 -1：默认、0：上一页、1：下一页

	public FavoritesLoader(MainCanvas host, Account account) {
		super(host);
		this.user = account;
	}
	
	/**
	 * 加载收藏列表。
	 */
	public final void loadPage(int newPageIndex) {
		// The query carries the session ids of the signed-in account but the uid of the account
		// whose favorites are listed, and these two accounts may differ.
		StringBuffer sbParam = new StringBuffer();
		sbParam.append("picsize=176&act=0");
		sbParam.append("&sid=").append(super.host.currentUser.sid);
		sbParam.append("&gsid=").append(super.host.currentUser.gsid);
		sbParam.append("&uid=").append(this.user.uid);
		sbParam.append("&page=").append(newPageIndex);		
		// pageSize is re-read from configuration on every load, so the next-page check in
		// FavoritesPage uses the size actually requested.
		sbParam.append("&pagesize=").append(this.pageSize = AppConfig.getPageSize());
		super.host.setConnecting(true);

        String url = new StringBuffer().append(AppConfig.baseUrl).append("getfavmblog.php?").append(sbParam.toString()).toString();
		super.host.networkLoader.submitRequest(1, 0, url, null, this, NetworkQueue.DEFAULT_FLAGS);
		// Stops avatar fetching until the new list is parsed, because imageIndex would otherwise
		// point into a list that is about to change.
		this.hasMore = false;
		this.imageIndex = 0;
	}
	
	/**
	 * 解析回调。
	 */
	public final boolean handleResponse(XmlNode root) {
		// callback is the request stored by onData; a cancelled one is acknowledged without
		// touching any state.
		if (super.callback.isCancelled()) {
			return true;
		}
		// Only the list reply passes its result back; the other types go to inherited handlers and
		// always report true.
		if (this.responseType == 1) {
			return parseFavorites(root);
		} else if (this.responseType == 4) {
			handleReplyResponse(root);
		} else if (this.responseType == 5) {
			handleRepostResponse(root);
		} else if (this.responseType == 9) {
			handleDeleteResponse(root);
		} else if (this.responseType == 7) {
			handleFavoriteResponse(root);
		} else if (this.responseType == 10) {
			handleUnfavoriteResponse(root);
		} else if (this.responseType == 20) {
			handleReportResponse(root);
		}
		return true;
	}
	
	/**
	 * 解析收藏列表XML。
	 */
	private boolean parseFavorites(XmlNode root) {
		try {
			
			if (!root.getTagName().equals("rss")) {
				return false;
			}

			int addedCount = 0; // 增加数
			Vector children = root.getChildren();
			boolean hasError = false; // 是否存在错误
			String errmsg = null; // 错误消息
			// A plain refresh replaces the list, so it is emptied first; paged replies are
			// appended here and trimmed below.
			if ( requestMode == -1) {
				items.removeAllElements();
			}

			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
					XmlNode node = (XmlNode) children.elementAt(i);
					if (node.getTagName().equals("mblog")) {// 微博节点
						Mblog mblog = new Mblog(super.host);
						boolean vip = false; // 是否大V
						boolean vipsubtype = false;
						boolean levelOfSeven = false; // 等级7
						Vector nodes = node.getChildren();
						if (nodes != null) {
							for (int j = 0; j < nodes.size(); j++) {
								XmlNode childNode = (XmlNode) nodes.elementAt(j);
								if (childNode.getTagName().equals("nick")) {
									mblog.nick = childNode.getText();
								} else if (childNode.getTagName().equals("vip")) {
									vip = childNode.getText().equals("1") ? true : false;
								} else if (childNode.getTagName().equals("vipsubtype")) {
									try {
										// A missing or non-numeric subtype leaves it false.
										vipsubtype = Integer.parseInt(childNode.getText()) > 0 ? true : false;
									} catch (Exception e) {
									}
								} else if (childNode.getTagName().equals("level")) {
									levelOfSeven = childNode.getText().equals("7") ? true : false;
								} else if (childNode.getTagName().equals("uid")) {
									mblog.uid = childNode.getText();
								} else if (childNode.getTagName().equals("mblogid")) {
									mblog.mblogId = childNode.getText();
								} else if (childNode.getTagName().equals("favid")) {
									mblog.favId = childNode.getText();
								} else if (childNode.getTagName().equals("content")) {
									mblog.content = ScreenPainter.replaceAllOf(childNode.getText(), "\\n", "\n"); // 内容
								} else if (childNode.getTagName().equals("rtnum")) {
									try {
										mblog.repostCount = Integer.parseInt(childNode.getText()); // 转播数
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (childNode.getTagName().equals("commentnum")) {
									try {
										mblog.commentCount = Integer.parseInt(childNode.getText()); // 评论数
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (childNode.getTagName().equals("portrait")) { // 头像
									// The portrait URL is rewritten for size 30 before it is
									// stored; onData matches returned avatars against this
									// rewritten URL.
									mblog.portraitUrl = ScreenPainter.rewriteAvatarSize(30, childNode.getText());
								} else if (childNode.getTagName().equals("rtrootnick")) {
									mblog.rtRootNick = childNode.getText(); // 转播昵称
								} else if (childNode.getTagName().equals("rtreason")) {
									mblog.rtReason = childNode.getText(); // 转播理由
								} else if (childNode.getTagName().equals("time")) {
									try {
										mblog.time = Long.parseLong(childNode.getText());
										mblog.timeText = ScreenPainter.formatTime(mblog.time);
									} catch (RuntimeException e) {
									}
								} else if (childNode.getTagName().equals("pic")) {
									mblog.picUrl = childNode.getText();
								} else if (childNode.getTagName().equals("source")) {
									mblog.source = childNode.getText();
								} else if (childNode.getTagName().equals("remark")) {
									mblog.remark = childNode.getText();
								}
								// Each child is reset once its text has been copied into the
								// Mblog.
								childNode.reset();
							}
						}

						// Badge rule: vip 1 gives type 2 with a positive subtype and type 1
						// otherwise; without vip, level 7 gives type 3; anything else leaves the
						// defaults.
						if (vip) {
							mblog.vip = true;
							if (vipsubtype) {
								mblog.vipType = 2;
							} else {
								mblog.vipType = 1;
							}
						} else if (levelOfSeven) {
							mblog.vip = true;
							mblog.vipType = 3;
						}
						mblog.prepare();
						items.addElement(mblog);
						addedCount++;
					} else if (node.getTagName().equals("sid")) {
						super.host.currentUser.sid = node.getText();
					} else if (node.getTagName().equals("count")) {
						// A blank or unparseable count leaves the previous total in place.
						if (node.getText().trim().length() > 0) {
							try {
								this.totalCount = Integer.parseInt(node.getText().trim());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else if (node.getTagName().equals("errno")) {
						// Only the presence of errno marks a failure; its text is not read.
						hasError = true;
					} else if (node.getTagName().equals("errmsg")) {
						errmsg = node.getText();
					}
				}
			}
			root.reset();
			
			// Restart avatar loading from the first item of the new list.
			this.hasMore = true;
			this.imageIndex = 0;
			
			if (hasError) {// 异常
				if (errmsg != null && !"".equals(errmsg)) {
					super.host.showMessage(errmsg);
				}
				super.host.setConnecting(false);
				return false;
			}
			
			if (requestMode != -1) {// 上一页、下一页
				// An empty page while items remain keeps the old page on screen and leaves
				// currentPage unchanged.
				if (this.items.size() > 0 && addedCount == 0) {
					super.host.setConnecting(false);
					return false;
				}

				// 只保留本次新增的数据
                while (addedCount > 0 && this.items.size() > addedCount) {
                    // Old items sit at the front, so removing index 0 repeatedly leaves only the
                    // new page: 10 old plus 8 new items give size 18, which shrinks to 8.
                    this.items.removeElementAt(0);
                }
				
				// 换页计数修正
				if ( requestMode == 0) {
					currentPage--;
				} else if ( requestMode == 1) {
					currentPage++;
				}
				this.requestMode = -1;
			}
			
			// A zero total with no items means nothing has been favorited. No items despite a
			// non-zero total gets a generic no-data message. Otherwise resetScreen(15, 0) asks for
			// a full redraw, and 15 matches the flags FavoritesPage sets.
			if (this.totalCount == 0 && this.items.size() == 0) {
				super.host.showMessage("你还没有收藏过微博！");
			} else if (this.items.size() == 0) {
				super.host.showMessage("暂无数据");
			} else {
				super.host.resetScreen(15, 0);
			}
			super.host.setConnecting(false);
			// 主动回收内存
			System.gc();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 网络异常回调
	 */
	public final void onError(NetRequest request, String message) {
		// Type 2 failures are avatar fetches and are skipped quietly so loading moves to the next
		// item; any other failure ends the busy state and shows the message.
		if (request.getType() != 2) {
			super.host.setConnecting(false);
			super.host.showMessage(message);
			return;
		}
		advanceImage();
	}

	public final boolean onData(NetRequest request, byte[] bytes) {
		// Type and request are stored first because handleResponse reads both.
		this.responseType = request.getType();
		try {
			this.callback = request;
			// 如果网络请求已经取消，则不做任何处理
			if (this.callback.isCancelled()) {
				return true;
			}
			// Type 2 replies are avatar images; every other type is XML handed to the host's
			// response parser together with this object.
			if (this.responseType == 2) {			
				// A list reload began after this avatar was requested, so the image is dropped and
				// the loading slot freed.
				if (!this.hasMore) {
					this.loadingImage = false;
					return true;
				}
				
				Image image = null;
				try {
					image = Image.createImage(bytes, 0, bytes.length);
				} catch (IllegalArgumentException ie) {
					// Undecodable bytes count as a failed avatar, and loading continues with the
					// next item.
					System.out.println("Failed to decode image data from url " + request.getOriginalUrl());
					// 顺序加载
					advanceImage();
					return true;
				}

				// Every item still without an avatar whose portrait URL matches gets the image, so
				// one download serves an author who appears several times.
				for (int i = 0; i < this.items.size(); i++) {
					Mblog mblog = (Mblog) this.items.elementAt(i);
					if (mblog.avatar == null && mblog.portraitUrl.equals(request.getOriginalUrl())) {
						mblog.avatar = image;
					}
				}
				
				// Mode 1 asks only for the avatars to be redrawn, not for a full rebuild.
				super.host.resetScreen(15, 1); // 刷新头像
				advanceImage();
				return true;
			}
			
			// 主要处理收藏列表数据
			return super.host.responseParser.parse(bytes, this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Precondition: items is non-empty and imageIndex is in range. loadingImage blocks further
	 * calls until advanceImage clears it.
	 */
	public final void loadNextImage() {
		this.loadingImage = true;
		Mblog mblog = (Mblog) this.items.elementAt(this.imageIndex);
		if (mblog.avatar == null) {// 头像
			super.host.networkLoader.submitRequest(2, 0, mblog.portraitUrl, null, this, NetworkQueue.DEFAULT_FLAGS);
		} else {
			advanceImage();
		}
	}	

	/**
	 * Lowers the server-reported total by one without reloading.
	 */
	public final void decrementCount() {
		this.totalCount--;
	}

	/**
	 * Steps to the next item. After the last one, for example index 4 of 5 items becoming 5, it
	 * stops loading and wraps the index to 0.
	 */
	private void advanceImage() {
		this.imageIndex++;
		if (this.imageIndex >= this.items.size()) {
			this.hasMore = false;
			this.imageIndex = 0;
		}
		this.loadingImage = false;
	}
}

/*
 * Loads a page of short posts from the server into the inherited items list, then fetches each
 * post's avatar one at a time. requestPage builds the list query and submits it with this loader
 * as callback. onData records the request type: image responses (type 2) are decoded and attached
 * here, and other responses go to host.responseParser with this loader as target. handleResponse
 * then dispatches on that stored type, and type 1 rebuilds items through parseMblogs. The fields
 * ready, currentIndex and loadingImage are shared by loadNextImage, advanceIndex, onData and
 * onError to drive the avatar pass item by item.
 */
package unnamed;

import com.sina.weibo.MainCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class HotMblogListLoader extends MblogListModel implements Loadable {
	/**
	 * Set by onData from the request type before parsing, so handleResponse dispatches on the kind
	 * of request that produced the response.
	 */
	private int msgType;

	/**
	 * True once a list is parsed; false while a list request is pending and after the avatar pass
	 * passes the last item, and image responses arriving while false are dropped.
	 */
	public boolean ready = true;
	/**
	 * Set by loadNextImage and cleared by advanceIndex or by a dropped image response.
	 */
	public boolean loadingImage;
	/**
	 * Position in items of the next avatar to fetch; reset to 0 on each request, each parse and
	 * when the pass wraps.
	 */
	private int currentIndex;

	public int startPage = 1;
	public int pageSize = AppConfig.getPageSize();
	/**
	 * Starts at the requested page size and is overwritten by a count element in the response.
	 */
	public int count;
	private int category = 1;
	
	public int screenId = -1;

	public HotMblogListLoader(MainCanvas host, int partialLevel, int screenId) {
		super(host);
		category = 1;
		this.screenId = screenId;
	}

	/**
	 * Example: page 2 with page size 10 gives "picsize=176&cat=1&page=2&pagesize=10". Page size is
	 * reread on every call, so a changed setting applies to the next request.
	 */
	public final void requestPage(int page) {
		StringBuffer sb = new StringBuffer();

		sb.append("picsize=176&cat=");
		sb.append(category);
		sb.append("&page=");
		sb.append(page);
		sb.append("&pagesize=");
		pageSize = AppConfig.getPageSize();
		count = pageSize;
		sb.append(pageSize);

		// Cleared again in parseMblogs or onError.
		host.setConnecting(true);
		host.networkLoader.submitRequest(1, 0, AppConfig.baseUrl
				+ "getnewslist.php?" + sb.toString(), null, this,
				NetworkQueue.DEFAULT_FLAGS);

		// Clearing ready makes onData discard avatar responses still in flight for the previous
		// list.
		ready = false;
		currentIndex = 0;
	}

	public final boolean handleResponse(XmlNode root) {
		// request is the field stored by onData just before parsing.
		if (request.isCancelled()) {
			return true;
		}
		if (msgType == 1) {
			return parseMblogs(root);
		}else if (msgType == 3) {
			handleSubmitResponse(root);
		}else if (msgType == 4) {
			handleReplyResponse(root);
		}else if (msgType == 5) {
			handleRepostResponse(root);
		}else if (msgType == 9) {
			handleDeleteResponse(root);
		}else if (msgType == 7) {
			handleFavoriteResponse(root);
		}else if (msgType == 10) {
			handleUnfavoriteResponse(root);
		}else if (msgType == 20) {
			handleReportResponse(root);
		}
		return true;
	}

	/**
	 * Items are cleared only after the root tag check, so a response with another root leaves the
	 * list unchanged. Each mblog child becomes one Mblog filled from its child elements, and
	 * unknown tags are ignored. Any exception aborts the whole parse and returns false.
	 */
	private boolean parseMblogs(XmlNode root) {
		try {
			if (!root.getTagName().equals("rss")) {
				return false;	
			}
			items.removeAllElements();
			Vector childNodes = root.getChildren();
			boolean hasError = false;
			String errorMessage = null;
			if(childNodes != null){
				for (int i = 0; i < childNodes.size(); i++) {
					XmlNode e = (XmlNode) childNodes.elementAt(i);
					if (e.getTagName().equals("mblog")) {
						Mblog blog = new Mblog(host);
						boolean isVip = false;
						boolean isVip2 = false;
						boolean isBlueVip = false;
						Vector attributes = e.getChildren();
						if (attributes != null) {
							for (int j = 0; j < attributes.size(); j++) {
								XmlNode attribute = (XmlNode) attributes.elementAt(j);
								if (attribute.getTagName().equals("nick")) {
									blog.nick = attribute.getText();
								} else if (attribute.getTagName().equals("vip")) {
									// The three flags are combined after all children are read:
									// vip "1" with vipsubtype above 0 gives type 2, vip "1" alone
									// gives type 1, and otherwise level "7" gives type 3.
									isVip = attribute.getText().equals("1") ? true
											: false;
								} else if (attribute.getTagName().equals("vipsubtype")) {
									// Unguarded: a non-numeric value throws into the outer catch
									// and fails the whole list.
									int subType = Integer.parseInt(attribute.getText());
									isVip2 = subType > 0 ? true : false;
								} else if (attribute.getTagName().equals("level")) {
									isBlueVip = attribute.getText().equals("7") ? true : false;
								} else if (attribute.getTagName().equals("uid")) {
									blog.uid = attribute.getText();
								} else if (attribute.getTagName().equals("mblogid")) {
									blog.mblogId = attribute.getText();
								} else if (attribute.getTagName().equals("favid")) {
									blog.favId = attribute.getText();
								} else if (attribute.getTagName().equals("content")) {
									// Turns literal backslash-n sequences from the server into
									// real line breaks.
									blog.content = ScreenPainter.replaceAllOf(attribute.getText(), "\\n", "\n");
								}  else if (attribute.getTagName().equals("rtnum")) {
									// A malformed count is logged and leaves the field at its
									// default.
									try {
										blog.repostCount = Integer.parseInt(attribute.getText());
									} catch (RuntimeException ex) {
										ex.printStackTrace();
									}
								} else if (attribute.getTagName().equals("commentnum")) {
									try {
										blog.commentCount = Integer.parseInt(attribute.getText());
									} catch (RuntimeException ex) {
										ex.printStackTrace();
									}
								} else if (attribute.getTagName().equals("portrait")) {
									blog.portraitUrl = ScreenPainter
											.rewriteAvatarSize(30, attribute
													.getText());//使用30大小的头像 
								} else if (attribute.getTagName().equals("rtrootnick")) {
									blog.rtRootNick = attribute.getText();
								} else if (attribute.getTagName().equals("rtreason")) {
									blog.rtReason = attribute.getText();
								} else if (attribute.getTagName().equals("time")) {
									// A bad time leaves both time and timeText unset, and the
									// detail page then omits the time prefix.
									try {
										blog.time = Long.parseLong(attribute.getText());
										blog.timeText = ScreenPainter
												.formatTime(blog.time);
									} catch (RuntimeException ex) {
										
									}
								} else if (attribute.getTagName().equals("pic")) {
									blog.picUrl = attribute.getText();
								} else if (attribute.getTagName().equals("source")) {
									blog.source = attribute.getText();
								}
								attribute.reset();
							}
						}
						if (isVip) {
							blog.vip = true;
							if (isVip2) {
								blog.vipType = 2;
							}else {
								blog.vipType = 1;
							}
						}else if (isBlueVip) {
							blog.vip = true; 
							blog.vipType = 3;
						}
						blog.prepare();
						items.addElement(blog);
					} else if (e.getTagName().equals("count")) {
						// Unguarded parse; a bad value fails the whole list like vipsubtype.
						count = Integer.parseInt(e.getText());
					} else if (e.getTagName().equals("errno")) {
						// Only the presence of errno matters, not its value.
						hasError = true;
					} else if (e.getTagName().equals("errmsg")) {
						errorMessage = e.getText();
					}
				}
			}
			root.reset();
			
			// Reset even on error, so a later avatar pass starts at the first new item.
			ready = true;
			currentIndex = 0;
			// On error the screen is not reset; the message is shown only when non-empty.
			if (hasError) {
				if (errorMessage != null && !"".equals(errorMessage)) {
					host.showMessage(errorMessage);
				}
				host.setConnecting(false);
				return false;
			}else {
				this.host.resetScreen(screenId, 0);
				host.setConnecting(false);
				System.gc();
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Failures of requests other than image loads end the connecting state and show the message.
	 */
	public final void onError(NetRequest request, String errorMsg) {
		if (request.getType() != 2) {
			host.setConnecting(false);
			host.showMessage(errorMsg);
		} else {// image loading error, continue with other images
			advanceIndex();
		}
	}

	public final boolean onData(NetRequest request, byte[] data) 
	{
		this.request = request;
		
		if (request.isCancelled()) {
			// Clearing ready also makes later image responses be discarded.
			ready = false;
			return true;
		}

		msgType = request.getType();

		try {
			// new messages or image loading response
			if (msgType == 2) { // image loading
				
				if (!ready) {
					loadingImage = false;
					return true;
				}
				Image k = null;
				try {
					// An undecodable image is skipped by moving on to the next item.
					k = Image.createImage(data, 0, data.length);
				} catch (IllegalArgumentException e) {
					System.out.println("Failed to decode image data from url " + request.getOriginalUrl());
					advanceIndex();
					return true;
				}

				// Every item with the same portraitUrl and no avatar gets the image, so one
				// download covers repeated authors.
				for (int i = 0; i < items.size(); i++) {
					Mblog blog = (Mblog) items.elementAt(i);
					if (blog.avatar == null
							&& blog.portraitUrl.equals(request.getOriginalUrl())) {
						blog.avatar = k;
					}
				}
				host.resetScreen(screenId, 1);
				advanceIndex();
				return true;
			} else {
				return host.responseParser.parse(data, this);
			}

		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public final void loadNextImage() {
		loadingImage = true;
		// Requires a non-empty items list and currentIndex below its size, or elementAt throws.
		// Items that already have an avatar are skipped without a request.
		Mblog blog = (Mblog) items.elementAt(currentIndex);
		if (blog.avatar == null) {
			host.networkLoader.submitRequest(2, 0, blog.portraitUrl, null,
					this, NetworkQueue.DEFAULT_FLAGS);

		} else {
			advanceIndex();
		}
	}

	private void advanceIndex() {
		// Example with 3 items: index 2 becomes 3, which is not below 3, so ready clears and the
		// index returns to 0, ending the pass.
		currentIndex++;
		if (currentIndex >= items.size()) {
			ready = false;
			currentIndex = 0;
		}
		loadingImage = false;
	}
}

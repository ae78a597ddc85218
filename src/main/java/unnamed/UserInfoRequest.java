/*
 * Requests a user's profile and saves remarks through the host's network queue, and turns the
 * replies into state and screens. Type codes tell the replies apart: 3 for the profile, 4 for a
 * remark and 2 for the avatar image. Follow and message actions go through MessageSender, and
 * handleResponse reads their results as types 101 and 100. onData first stores the request's type
 * in requestType and the request in callback, and handleResponse branches on those. A successful
 * profile replaces userInfo and starts an avatar download, which returns through onData as type 2.
 */
package unnamed;

import com.sina.weibo.MainCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class UserInfoRequest extends MblogListModel implements Loadable {
	public Account userInfo;
	private MessageSender messageSender;
	private int requestType;

	public UserInfoRequest(MainCanvas host, Account account) {
		super(host);
		this.messageSender = new MessageSender(this);
		this.userInfo = account;
	}

	// 请求用户信息
	public final void fetchUserInfo(String nick, String uid) {
		StringBuffer data = new StringBuffer();
		data.append("sid=");
		// Every query carries the current user's sid and gsid, so host.currentUser must be
		// non-null.
		data.append(host.currentUser.sid);

		data.append("&gsid=");
		data.append(host.currentUser.gsid);

		// A uid takes priority over a nick; when both are null, only the session parameters are
		// sent.
		if (uid != null) {
			data.append("&uid=");
			data.append(UrlEncoder.encode(uid, "UTF-8"));
		} else if (nick != null) {
			data.append("&nick=");
			// The nick "我" is replaced by the user's own nickname, unless that nickname is itself
			// "我".
			if (nick.equals("我") && !host.currentUser.nickname.equals("我")) {
				data.append(UrlEncoder.encode(host.currentUser.nickname, "UTF-8")); // 用户自己首页
			} else {
				data.append(UrlEncoder.encode(nick, "UTF-8"));
			}
		}

		host.setConnecting(true);
		host.networkLoader.submitRequest(3, 0, AppConfig.baseUrl + "getuserinfo.php?" + data.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
	}

	public final void updateRemark(String remark, String uid) {
		StringBuffer data = new StringBuffer();
		data.append("sid=");
		data.append(host.currentUser.sid);

		data.append("&gsid=");
		data.append(host.currentUser.gsid);

		data.append("&act=1");

		data.append("&fuid=");
		data.append(UrlEncoder.encode(uid, "UTF-8"));

		data.append("&remark=");
		data.append(UrlEncoder.encode(remark, "UTF-8"));

		host.setConnecting(true);
		host.networkLoader.submitRequest(4, 0, AppConfig.baseUrl + "dealremark.php?" + data.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
	}

	public final void toggleFollow() {
		messageSender.sendAttention(userInfo.uid, userInfo.relation);
	}

	public final void sendMessage(String content) {
		messageSender.sendMessage(content, userInfo.uid);
	}

	public final boolean handleResponse(XmlNode root) {
		if (callback.isCancelled()) {
			return true;
		}

		if (this.requestType == 101) {
			int result = messageSender.parseSendResultCode(root, callback);

			if (result == 1) { // success
				// Relation 0 or 2 becomes 3 after success and the user page is opened. Any other
				// value becomes 0, and the user is removed from the list held by follow-page
				// loader 55.
				if (this.userInfo.relation == 0 || this.userInfo.relation == 2) { //关注
					this.userInfo.relation = 3;
					this.host.resetScreen(12, 0);
					ItemData itemData = new ItemData(12, 91, this.userInfo);
					this.host.navigateTo(itemData);
				} else { // 取消关注
					this.userInfo.relation = 0;
					this.host.getDataManager().getFollowPageLoader(55, this.host.currentUser).removeUser(userInfo);
					this.host.resetScreen(12, 0);
					host.showMessage("操作成功！");
				}
			}

			this.host.setConnecting(false);
		} else if (this.requestType == 3) {
			Account account = new Account();
			int errorCode = 0;
			String errorMsg = null;
			boolean vip = false;
			boolean vip_level_2 = false;
			boolean vip_level_3 = false;

			try {
				Vector children = root.getChildren();
				if (children != null) {
					for (int i = 0; i < children.size(); i++) {
						XmlNode node = (XmlNode) children.elementAt(i);
						if (node.getTagName().equals("nick")) {
							account.nickname = node.getText();
						} else if (node.getTagName().equals("errno")) {
							// The presence of an errno element counts as an error, whatever its
							// text.
							errorCode = 1;
						} else if (node.getTagName().equals("errmsg")) {
							errorMsg = node.getText();
						} else if (node.getTagName().equals("uid")) {
							account.uid = node.getText();
						} else if (node.getTagName().equals("province")) {
							account.province = node.getText();
						} else if (node.getTagName().equals("attmenum")) {
							account.fansCount = node.getText();
						} else if (node.getTagName().equals("mblognum")) {
							account.weiboCount = node.getText();
						} else if (node.getTagName().equals("meattnum")) {
							account.followingCount = node.getText();
						} else if (node.getTagName().equals("vip")) {
							vip = node.getText().equals("1");
						} else if (node.getTagName().equals("vipsubtype")) {
							// A non-numeric vipsubtype throws, and the outer catch then abandons
							// the rest of the parse.
							int level = Integer.parseInt(node.getText());
							vip_level_2 = level > 0;
						} else if (node.getTagName().equals("level")) {
							vip_level_3 = node.getText().equals("7");
						} else if (node.getTagName().equals("relation")) {
							try {
								account.relation = Integer.parseInt(node.getText());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (node.getTagName().equals("gender")) {
							// Gender "0" maps to male; any other text maps to female.
							account.gender = "0".equals(node.getText()) ? "男" : "女";
						} else if (node.getTagName().equals("portrait")) {
							account.avatarUrl = node.getText();
						} else if (node.getTagName().equals("sid")) {
							host.currentUser.sid = node.getText();
						} else if (node.getTagName().equals("intro")) {
							account.description = node.getText();
						} else if (node.getTagName().equals("remark")) {
							account.remark = node.getText();
						}

						// Each child is reset after it is read, and the root is reset after the
						// loop.
						node.reset();
					}
				}

				root.reset();

				// A vip with a vipsubtype above 0 gets level 2, and a vip without one gets level
				// 1. A non-vip at level "7" gets level 3; otherwise vipLevel keeps its default.
				if (vip) {
					if (vip_level_2)
						account.vipLevel = 2;
					else
						account.vipLevel = 1;
				} else if (vip_level_3) {
					account.vipLevel = 3;
				}

				if (errorCode == 0)
					account.found = true;

				this.host.setConnecting(false);

				// A non-empty uid is the success test. Without one, an errno shows errmsg only if
				// that text is non-empty, and no errno means the user was not found.
				if (account.uid != null && !"".equals(account.uid)) {
					if (account.isSameUser(host.currentUser)) {
						// Relation 5 marks the viewer's own profile.
						account.relation = 5;
					}

					this.userInfo = account;

					this.host.resetScreen(12, 0);
					// The avatar URL is rewritten for size 30, then requested as type 2.
					this.userInfo.avatarUrl = ScreenPainter.rewriteAvatarSize(30, this.userInfo.avatarUrl);
					this.host.networkLoader.submitRequest(2, 0, this.userInfo.avatarUrl, null, this, NetworkQueue.DEFAULT_FLAGS);
				} else {
					if (errorCode != 0) {
						if (errorMsg != null && !"".equals(errorMsg)) {
							host.showMessage(errorMsg);
						}
					} else {
						host.showMessage("该用户不存在！");
					}
				}

				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (this.requestType == 4) { //添加备注;
			try {
				// A root element other than rss is treated as a failed send.
				if (!root.getTagName().equals("rss")) {
					this.host.showMessage("发送失败！");
					this.host.setConnecting(false);
					return true;
				}

				Vector children = root.getChildren();
				boolean flag = true;
				String errorMsg = "";
				String errorUrl = null;
				if (children != null) {
					for (int i = 0; i < children.size(); i++) {
						XmlNode node = (XmlNode) children.elementAt(i);
						if (node.getTagName().equals("sid")) {
							host.currentUser.sid = node.getText();
						} else if (node.getTagName().equals("result")) {
							// A result of "0" or any errno marks the remark update as failed.
							if ("0".equals(node.getText())) {
								flag = false;
							}
						} else if (node.getTagName().equals("errno")) {
							flag = false;
						} else if (node.getTagName().equals("errmsg")) {
							errorMsg = node.getText();
						} else if (node.getTagName().equals("errurl")) {
							errorUrl = node.getText();
						}

						node.reset();
					}
				}

				root.reset();

				if (flag) {
					this.host.showMessage("修改备注成功");
					// The current page is cast to UserProfileScreen, so it must be the profile
					// screen when this reply arrives.
					UserProfileScreen profileScreen = (UserProfileScreen)this.host.currentPage;
					profileScreen.saveRemark();
					this.host.resetScreen(12, 0);
				} else {
					// An error URL takes precedence and is offered through a confirm action;
					// otherwise only a non-empty errmsg is shown.
					if (errorUrl != null && !"".equals(errorUrl)) {
						host.showConfirmAction(errorMsg, errorUrl);
					} else {
						if (errorMsg != null && !"".equals(errorMsg)) {
							host.showMessage(errorMsg);
						}
					}
				}

				host.setConnecting(false);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (this.requestType == 100) { // 发消息
			messageSender.parseSendResult(root, this.callback);
		}

		return true;
	}

	public final void onError(NetRequest req, String error) {
		// Avatar failures are ignored. Other failures clear the connecting indicator and show the
		// error text.
		if (req.getType() != 2) {
			host.setConnecting(false);

			host.showMessage(error);
		}
	}

	public final boolean onData(NetRequest req, byte[] data) {
		// The type and request are stored before the cancel check, so handleResponse branches on
		// this request's values.
		this.requestType = req.getType();

		try {
			callback = req;

			if (req.isCancelled())
				return true;

			if (this.requestType == 2) {
				// The raw bytes are decoded as an image and the user screen is refreshed; an
				// IOException is printed and false is returned.
				Image img = Image.createImage(data, 0, data.length);
				this.userInfo.avatar = img;
				this.host.resetScreen(12, 1);

				return true;
			} else {
				// Other types are handed to the response parser with this object as the handler,
				// and its result is returned.
				return this.host.responseParser.parse(data, this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}
}

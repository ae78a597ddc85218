/*
 * Fetches one page of a user's posts, turns the XML reply into Mblog entries in items, then
 * downloads missing avatars one at a time. onData stores each request and its type. A type 2 reply
 * is decoded as an avatar, and any other reply goes to the shared response parser with this as
 * target, after which handleResponse dispatches on the stored type. Callers drive the avatar loop
 * through loadNextAvatar while hasMore is true and loading is false. Each step ends in
 * advanceIndex, which clears loading and stops the loop after the last item by clearing hasMore.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainCanvas;

/**
 * 微博列表
 **/
public final class MblogListLoader extends MblogListModel implements Loadable
{
	/** 响应类型 */
	private int responseType;

	/**
	 * True while avatars remain to fetch. loadPage clears it, so no avatar request starts before
	 * the page has been parsed.
	 */
	public boolean hasMore = true;

	/**
	 * Set by loadNextAvatar, and cleared by advanceIndex or by an image reply that arrives after
	 * the loop has ended.
	 */
	public boolean loading;

	/** 正在加载第几张 */
	private int currentIndex;

	public int page = 1;

	/**
	 * Re-read from the configuration on every loadPage call.
	 */
	public int pageSize = AppConfig.getPageSize();

	/**
	 * Holds pageSize until the reply's count element replaces it.
	 */
	public int total = AppConfig.getPageSize();

	/** 目标用户 */
	public Account user;

	public MblogListLoader(MainCanvas host, Account user)
	{
		super(host);
		this.user = user;
	}

	public final void loadPage(int pageNumber)
	{
		StringBuffer url = new StringBuffer();
		// 参数列表
		url.append("picsize=176&");
		url.append("act=0&");
		url.append("sid=");
		url.append(host.currentUser.sid);
		url.append("&gsid=");
		url.append(host.currentUser.gsid);
		url.append("&uid=");
		url.append(user.uid);
		url.append("&page=");
		url.append(pageNumber);
		url.append("&pagesize=");
		// 分页设置
		pageSize = AppConfig.getPageSize();
		total = pageSize;
		url.append(pageSize);
		host.setConnecting(true);
		host.networkLoader.submitRequest(1, 0, AppConfig.baseUrl
				+ "getusermbloglist.php?" + url.toString(), null, this,
				NetworkQueue.DEFAULT_FLAGS);

		// The avatar loop restarts from the first item once parseMblogs sets hasMore again.
		this.hasMore = false;
		currentIndex = 0;
	}

	public final boolean handleResponse(XmlNode root)
	{
		// callback is the request stored by onData. A cancelled request is acknowledged with true
		// and nothing is parsed.
		if (callback.isCancelled())
		{
			return true;
		}
		else
		{
			// Only the list reply (type 1) reports its parse result. The action replies always
			// return true.
			if (responseType == 1)
			{
				return parseMblogs(root);
			}
			else if (responseType == 4)
			{
				handleReplyResponse(root);
			}
			else if (responseType == 5)
			{
				handleRepostResponse(root);
			}
			else if (responseType == 9)
			{
				handleDeleteResponse(root);
			}
			else if (responseType == 7)
			{
				handleFavoriteResponse(root);
			}
			else if (responseType == 10)
			{
				handleUnfavoriteResponse(root);
			}
			else if (responseType == 20)
			{
				handleReportResponse(root);
			}
		}

		return true;
	}

	/** 解析微博实体 */
	private boolean parseMblogs(XmlNode root)
	{
		// 服务端错误
		boolean hasError = false;
		String errmsg = null;
		try
		{
			// A root other than rss fails the parse and leaves the current items untouched.
			if (!root.getTagName().equals("rss"))
			{
				return false;
			}
			// 清空缓存
			this.items.removeAllElements();
			// items was just emptied, so each page replaces the previous one rather than appending
			// to it.
			Vector children = root.getChildren();
			if (children != null)
			{
				for (int i = 0; i < children.size(); i++)
				{
					XmlNode node = (XmlNode) children.elementAt(i);
					if (node.getTagName().equals("mblog"))
					{
						Mblog blogItem = new Mblog(host);
						// VIP 标志
						boolean isVip = false;
						// The three flags are combined only after every child element is read, so
						// their order in the XML does not matter.
						boolean isVipYear = false;
						boolean isGroup = false;
						Vector mblogChildren = node.getChildren();
						if (mblogChildren != null)
						{
							for (int j = 0; j < mblogChildren.size(); j++)
							{
								XmlNode mbloginfoNode = (XmlNode) mblogChildren
										.elementAt(j);
								if (mbloginfoNode.getTagName().equals("nick"))
								{
									// 用户昵称
									blogItem.nick = mbloginfoNode.getText();
								}
								else if (mbloginfoNode.getTagName()
										.equals("vip"))
								{
									// Only the exact text 1 marks a VIP.
									isVip = mbloginfoNode.getText().equals("1") ? true
											: false;
								}
								else if (mbloginfoNode.getTagName()
										.equals("vipsubtype"))
								{
									// 如果没有vipsubtype节点，可认为不是年费用户
									isVipYear = Integer.parseInt(mbloginfoNode
											.getText()) > 0 ? true : false;
								}
								else if (mbloginfoNode.getTagName().equals(
										"level"))
								{
									// 等级 7 需要标注
									isGroup = mbloginfoNode.getText().equals("7") ? true
											: false;
								}
								else if (mbloginfoNode.getTagName().equals(
										"uid"))
								{
									// 用户 id
									blogItem.uid = mbloginfoNode.getText();
								}
								else if (mbloginfoNode.getTagName().equals(
										"mblogid"))
								{
									blogItem.mblogId = mbloginfoNode.getText();
								}
								else if (mbloginfoNode.getTagName().equals(
										"favid"))
								{
									blogItem.favId = mbloginfoNode
											.getText();
								}
								else if (mbloginfoNode.getTagName().equals(
										"content"))
								{
									// 微博文本内容
									blogItem.content = ScreenPainter.replaceAllOf(mbloginfoNode
											.getText(), "\\n", "\n");
								}
								else if (mbloginfoNode.getTagName().equals(
										"rtnum"))
								{
									// 转发数
									try
									{
										// A bad number leaves the count at its default, and
										// parsing goes on.
										blogItem.repostCount = Integer
												.parseInt(mbloginfoNode
														.getText());
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
								else if (mbloginfoNode.getTagName().equals(
										"commentnum"))
								{
									// 评论数
									try
									{
										blogItem.commentCount = Integer
												.parseInt(mbloginfoNode
														.getText());
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
								else if (mbloginfoNode.getTagName().equals(
										"portrait"))
								{
									// 头像
									blogItem.portraitUrl = ScreenPainter.rewriteAvatarSize(30, mbloginfoNode.getText());
								}
								else if (mbloginfoNode.getTagName().equals(
										"rtrootnick"))
								{
									// 原微博作者
									blogItem.rtRootNick = mbloginfoNode
											.getText();
								}
								else if (mbloginfoNode.getTagName().equals(
										"rtreason"))
								{
									// 转发文本
									blogItem.rtReason = mbloginfoNode
											.getText();
								}
								else if (mbloginfoNode.getTagName().equals(
										"time"))
								{
									// 发布时间
									try
									{
										// The time is kept both as a number and as preformatted
										// display text. If it fails to parse, both stay unset.
										blogItem.time = Long
												.parseLong(mbloginfoNode
														.getText());
										blogItem.timeText = ScreenPainter.formatTime(blogItem.time);
									}
									catch (RuntimeException e)
									{
									}
								}
								else if (mbloginfoNode.getTagName().equals(
										"pic"))
								{
									// 微博图片
									blogItem.picUrl = mbloginfoNode.getText();
								}
								else if (mbloginfoNode.getTagName().equals(
										"source"))
								{
									// 来自
									blogItem.source = mbloginfoNode
											.getText();
								}
								mbloginfoNode.reset();
							}
						}
						// Every post in the list belongs to one user, so an avatar already loaded
						// for that account is copied to each post and needs no request.
						if (user.avatar != null)
						{
							blogItem.avatar = user.avatar;
						}
						// vipType is 2 for a VIP with a positive vipsubtype, 1 for other VIPs, and
						// 3 for a non-VIP at level 7. For example, vip=1 with vipsubtype=0 gives
						// 1.
						if (isVip)
						{
							blogItem.vip = true;
							if (isVipYear)
							{
								blogItem.vipType = 2;
							}
							else
							{
								blogItem.vipType = 1;
							}
						}
						else if (isGroup)
						{
							blogItem.vip = true;
							blogItem.vipType = 3;
						}
						blogItem.prepare();
						this.items.addElement(blogItem);
					}
					else if (node.getTagName().equals("sid"))
					{
						// 获取系统 session id
						host.currentUser.sid = node.getText();
					}
					else if (node.getTagName().equals("count"))
					{
						// 总数
						if (node.getText().trim().length() > 0)
						{
							try
							{
								// Only a non-blank count is parsed. A bad value keeps total at the
								// page size.
								this.total = Integer
										.parseInt(node.getText().trim());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					else if (node.getTagName().equals("errno"))
					{
						// 是否有错误
						hasError = true;
					}
					else if (node.getTagName().equals("errmsg"))
					{
						// 错误信息
						errmsg = node.getText();
					}
				}
			}
			root.reset();
			// 有更多数据
			hasMore = true;
			// hasMore is set even when an error follows, so the avatar loop can then run over
			// whatever posts were parsed.
			currentIndex = 0;

			// The mere presence of errno marks an error, whatever its value. An empty message
			// shows no popup, but the connecting indicator is still cleared and the result is
			// false.
			if (hasError)
			{
				if (errmsg == null || "".equals(errmsg))
				{
				}
				else
				{
					host.showMessage(errmsg);
				}
				// 取消 loading
				host.setConnecting(false);

				return false;
			}
			// 无数据
			if (this.items.size() == 0)
			{
				// The text uses 您 for the signed-in user. For anyone else it uses 她 when gender is
				// 女 and 他 otherwise.
				StringBuffer label = new StringBuffer();
				if (!user.isSameUser(host.currentUser))
				{
					if (user.gender.equals("女"))
					{
						label.append("她");
					}
					else
					{
						label.append("他");
					}
				}
				else
				{
					label.append("您");
				}
				label.append("还没有发表过微博！");
				host.showMessage(label.toString());
			}
			else
			{
				// Screen 13 is refreshed with option 0 here, while avatar arrivals use option 1.
				host.resetScreen(13, 0);
			}

			// 取消 loading
			host.setConnecting(false);
			System.gc();

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public final void onError(NetRequest request, String failureMessage)
	{
		// A failed avatar (type 2) shows no error and moves to the next item, so one missing
		// picture does not stall the loop.
		if (request.getType() != 2)
		{
			host.setConnecting(false);
			host.showMessage(failureMessage);
		}
		else
		{
			advanceIndex();
		}
	}

	public final boolean onData(NetRequest request, byte[] responseBuffer)
	{
		// 更新 请求
		callback = request;
		// 请求已取消
		if (request.isCancelled())
		{
			return true;
		}
		// callback was updated just above so that handleResponse can check cancellation. The type
		// stored here selects its branch.
		this.responseType = request.getType();

		try
		{
			if (responseType == 2)
			{
				// An image that arrives after the loop has ended is dropped, and only loading is
				// reset.
				if (!hasMore)
				{
					loading = false;
					return true;
				}
				// 处理图片加载失败事件
				Image image = null;
				try
				{
					// If decoding fails, this avatar is skipped and the loop moves on.
					image = Image.createImage(responseBuffer, 0, responseBuffer.length);
				}
				catch (IllegalArgumentException e)
				{
					System.out.println("Failed to decode image data from url "
							+ request.getOriginalUrl());
					advanceIndex();
					return true;
				}
				// 更新使用该头像的微博
				for (int i = 0; i < this.items.size(); i++)
				{
					// Every post still lacking an avatar whose portrait URL equals the requested
					// URL receives the image, so posts sharing a portrait need one download.
					Mblog blogItem = (Mblog) this.items
							.elementAt(i);
					if (blogItem.avatar == null)
					{
						if (blogItem.portraitUrl.equals(request.getOriginalUrl()))
						{
							blogItem.avatar = image;
						}
					}
				}
				// 刷新界面
				host.resetScreen(13, 1);
				advanceIndex();
			}
			else
			{
				// Non-image replies go to the shared parser, and its result is returned directly.
				return host.responseParser.parse(responseBuffer, this);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}

		// all done
		return true;
	}

	/** 下载下一个头像 */
	public final void loadNextAvatar()
	{
		// Requires a non-empty items list with currentIndex in range. advanceIndex keeps the index
		// in range by wrapping to 0 and clearing hasMore.
		loading = true;
		// 获取 imgurl
		Mblog blogItem = (Mblog) this.items
				.elementAt(currentIndex);
		if (blogItem.avatar == null)
		{
			this.host.networkLoader.submitRequest(2, 0, blogItem.portraitUrl,
					null, this, NetworkQueue.DEFAULT_FLAGS);
		}
		else
		{
			advanceIndex();
		}
	}

	/** 索引值 */
	private void advanceIndex()
	{
		// With 3 items, index 2 becomes 3, so hasMore turns false and the index returns to 0.
		currentIndex++;
		if (currentIndex >= this.items.size())
		{
			hasMore = false;
			currentIndex = 0;
		}
		loading = false;
	}
}

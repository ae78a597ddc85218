/*
 * Fetches a user's follow groups, adds, renames, deletes and saves them through one endpoint, and
 * parses the XML replies into GroupInfo lists. Each public request method builds a query string
 * with the session's gsid and an act value, turns the connecting indicator on, and submits with a
 * numeric type. onData records the finished request and its type and hands the bytes to the
 * canvas's response parser along with this object. handleResponse then routes by that type to a
 * parser, which updates the shared groups lists, the user's sid and the screen, and turns the
 * connecting indicator off.
 */
package unnamed;

import com.sina.weibo.MainCanvas;
import java.io.IOException;
import java.util.Vector;

public final class GroupTask
  implements DataCallback, Loadable
{
  private MainCanvas canvas;
  /**
   * Both requestType and currentRequest are written by onData and read by handleResponse, so
   * handleResponse only works after onData has run for the same reply.
   */
  private int requestType = -1;
  private NetRequest currentRequest = null;
  public String uid;
  /**
   * groups and specialGroups are replaced by new Vector instances after a good load, so a
   * reference taken earlier keeps the old contents.
   */
  public Vector groups = new Vector();
  public Vector specialGroups = new Vector();
  private Vector groupBuffer = new Vector();

  private int targetId;
  /**
   * Holds the last value passed to submitOperation and stays -1 until then;
   * parseGroupsAfterOperation compares it with deleteOperation to choose what the screen does
   * next.
   */
  private int operation = -1;
  private int addOperation = 1;
  private int editOperation = 2;
  private int deleteOperation = 3;

  /**
   * Starts a group load right away for the given uid; targetScreenId is kept and later passed to
   * canvas.resetScreen when the list has been parsed.
   */
  public GroupTask(MainCanvas canvas, String uid, int targetScreenId, boolean fromUserInfo)
  {
    this.canvas = canvas;
    this.uid = uid;
    targetId = targetScreenId;
    if (groups.size() == 0)
      loadGroups(uid, fromUserInfo);
  }

  /**
   * The case numbers match the first argument each request method passes to submitRequest: 0 from
   * loadGroups, 5 from submitOperation and 4 from saveGroup; any unlisted type returns false.
   */
  public final boolean handleResponse(XmlNode root)
  {
    // A reply whose request was cancelled in the meantime is dropped without touching groups or
    // the screen.
    if (currentRequest.isCancelled()) {
      return false;
    }
    switch (requestType) {
    case 0:
      return parseGroups(root);
    case 1:
      return parseOperationResult(root);
    case 3:
    {
      // only gid and title of each group are kept here
      groupBuffer.removeAllElements();
      Vector elements = root.getChildren();
      boolean hasError = false;
      String errorMsg = null;
      if (elements != null)
      {
        for (int i = 0; i < elements.size(); i++) {
          XmlNode element = (XmlNode)elements.elementAt(i);
          if (element.getTagName().equals("item"))
          {
            GroupInfo groupUserInfo = new GroupInfo();
            Vector children = element.getChildren();
            if (children != null)
              for (int j = 0; j < children.size(); j++) {
                XmlNode child = (XmlNode)children.elementAt(j);
                if (child.getTagName().equals("gid"))
                {
                  groupUserInfo.gid = child.getText();
                } else if (child.getTagName().equals("title"))
                {
                  groupUserInfo.title = child.getText();
                }
                child.reset();
              }
            groupBuffer.addElement(groupUserInfo);
          }
          else if (element.getTagName().equals("sid"))
          {
            canvas.currentUser.sid = element.getText();
          }
          else if (element.getTagName().equals("errno"))
          {
            // Any errno element marks the reply as failed, whatever its text; the errmsg text, if
            // not empty, is what the user sees.
            hasError = true;
          } else if (element.getTagName().equals("errmsg"))
          {
            errorMsg = element.getText();
          }
        }
      }
      // In this branch groupBuffer has already been cleared and partly refilled by the time an
      // error is found, so it may hold items from a failed reply.
      root.reset();
      if (hasError)
      {
        if ((errorMsg != null) && (!"".equals(errorMsg))) {
          canvas.showMessage(errorMsg);
        }
        canvas.setConnecting(false);
        return false;
      }
      return true;
    }
    case 5:
      return parseGroupsAfterOperation(root);
    case 4:
      return parseSaveResult(root);
    }
    return false;
  }

  /**
   * The query starts with "&" and is appended right after "attgroup.php?", giving for example
   * attgroup.php?&gsid=G&act=group&p=feed&uid=U when fromUserInfo is true.
   */
  public final void loadGroups(String uid, boolean fromUserInfo)
  {
    StringBuffer params = new StringBuffer();
    params.append("&");
    params.append("gsid");
    params.append("=");
    params.append(canvas.currentUser.gsid);
    params.append("&");
    params.append("act");
    params.append("=");
    params.append("group");
    // The p=feed pair is placed before uid and is only added when the load comes from a user-info
    // view.
    if (fromUserInfo) {
      params.append("&");
      params.append("p");
      params.append("=");
      params.append("feed");
    }
    params.append("&");
    params.append("uid");
    params.append("=");
    params.append(uid);

    canvas.setConnecting(true);
    // Type 0 sends the reply to parseGroups; the connecting flag set just above is cleared there
    // or in onError.
    canvas.networkLoader.submitRequest(0, 0, new StringBuffer().append(AppConfig.baseUrl).append("attgroup.php?").append(params.toString()).toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
  }

  /**
   * operationType is compared with addOperation (1), editOperation (2) and deleteOperation (3);
   * any other value leaves deals= with an empty value but still submits.
   */
  public final void submitOperation(String title, String gid, int operationType)
  {
    operation = operationType;
    StringBuffer url = new StringBuffer();
    StringBuffer params = new StringBuffer();
    url.append("&");
    url.append("gsid");
    url.append("=");
    url.append(canvas.currentUser.gsid);
    url.append("&");
    url.append("act");
    url.append("=");
    url.append("groupdeal");
    // The deals pair is built apart from the URL and passed as the fourth argument to
    // submitRequest, where the other requests pass null.
    params.append("deals");
    params.append("=");
    if (operation == addOperation)
    {
      // For title ab"c the JSON is [{"act":"add","name":"ab\"c"}], which is then URL-encoded as
      // UTF-8.
      params.append(UrlEncoder.encode(new StringBuffer().append("[{\"act\":\"add\",\"name\":\"").append(escapeJson(title)).append("\"}]")
        .toString(), "UTF-8"));
    }
    else if (operation == editOperation)
    {
      params.append(UrlEncoder.encode(new StringBuffer().append("[{\"act\":\"edit\",\"name\":\"").append(escapeJson(title)).append("\",\"gid\":\"").append(escapeJson(gid)).append("\"}]")
        .toString(), "UTF-8"));
    }
    else if (operation == deleteOperation)
    {
      // Delete needs only the gid; title is ignored for this operation.
      params.append(UrlEncoder.encode(new StringBuffer().append("[{\"act\":\"del\",\"gid\":\"").append(escapeJson(gid)).append("\"}]").toString(), "UTF-8"));
    }

    canvas.setConnecting(true);
    // Type 5 sends the reply to parseGroupsAfterOperation, which reads the refreshed group list
    // that comes back.
    canvas.networkLoader.submitRequest(5, 0, new StringBuffer().append(AppConfig.baseUrl).append("attgroup.php?").append(url.toString()).toString(), params.toString(), this, NetworkQueue.DEFAULT_FLAGS);
  }

  // escapes quotes and backslashes so the value stays inside its JSON string
  private static String escapeJson(String value)
  {
    if (value == null) {
      return null;
    }
    // Example: a\b"c becomes a\\b\"c; other characters, including control characters, pass through
    // unchanged.
    StringBuffer escaped = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      if ((ch == '"') || (ch == '\\')) {
        escaped.append('\\');
      }
      escaped.append(ch);
    }
    return escaped.toString();
  }

  /**
   * When saved is true the gid list is replaced by -1 and groupIds is not read, so it may be null
   * in that case only.
   */
  public final void saveGroup(String uid, String[] groupIds, boolean saved)
  {
    StringBuffer params = new StringBuffer();
    params.append("&");
    params.append("gsid");
    params.append("=");
    params.append(canvas.currentUser.gsid);
    params.append("&");
    params.append("act");
    params.append("=");
    params.append("save");
    params.append("&");
    params.append("uid");
    params.append("=");
    params.append(uid);
    params.append("&");
    params.append("gid");
    params.append("=");
    if (saved) {
      params.append("-1");
    } else {
      // Null and empty ids are skipped, and each kept id is followed by a comma.
      for (int i = 0; i < groupIds.length; i++) {
        if ((groupIds[i] != null) && (!groupIds[i].equals(""))) {
          params.append(new StringBuffer().append(groupIds[i]).append(",").toString());
        }
      }
      // For groupIds {"12", "", "7"} the tail is gid=12,7, and the last comma is removed to give
      // gid=12,7; if no id is kept, the last character is the = sign and nothing is removed.
      if (params.charAt(params.length() - 1) == ',') {
        params.deleteCharAt(params.length() - 1);
      }
    }

    canvas.setConnecting(true);
    // Type 4 sends the reply to parseSaveResult.
    canvas.networkLoader.submitRequest(4, 0, new StringBuffer().append(AppConfig.baseUrl).append("attgroup.php?").append(params.toString()).toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
  }

  /**
   * The lists are built into local vectors and only swapped into groups and specialGroups when no
   * errno appeared, so a failed reply leaves the earlier lists in place.
   */
  private boolean parseGroups(XmlNode rootNode)
  {
    try {
      Vector elements = rootNode.getChildren();
      Vector infos = new Vector();
      Vector specials = new Vector();
      String errorMsg = null;
      boolean hasError = false;
      XmlNode element;
      if (elements != null)
      {
        for (int i = 0; i < elements.size(); i++) {
          element = (XmlNode)elements.elementAt(i);

          if (element.getTagName().equals("item"))
          {
            GroupInfo groupUserInfo = new GroupInfo();
            Vector children = element.getChildren();
            if (children != null)
              for (int j = 0; j < children.size(); j++) {
                XmlNode child = (XmlNode)children.elementAt(j);
                if (child.getTagName().equals("gid"))
                {
                  groupUserInfo.gid = child.getText();
                } else if (child.getTagName().equals("title"))
                {
                  groupUserInfo.title = child.getText();
                } else if (child.getTagName().equals("count"))
                {
                  // Integer.parseInt throws on a non-numeric count, and the catch below then turns
                  // the whole parse into false.
                  int count = Integer.parseInt(child.getText());
                } else if (child.getTagName().equals("disp"))
                {
                  boolean isSelf = child.getText().equals("1");
                } else if (child.getTagName().equals("ingroup"))
                {
                  groupUserInfo.inGroup = child.getText().equals("1");
                } else if (child.getTagName().equals("uid"))
                {
                  groupUserInfo.uid = child.getText();
                } else if (child.getTagName().equals("typeid"))
                {
                  groupUserInfo.typeId = child.getText();
                }
                child.reset();
              }
            // Items whose typeid is exactly "3" go to specialGroups; a missing typeid leaves the
            // item in groups.
            if ("3".equals(groupUserInfo.typeId))
              specials.addElement(groupUserInfo);
            else
              infos.addElement(groupUserInfo);
          }
          else if (!element.getTagName().equals("count"))
          {
            // Top-level count elements are skipped on purpose; other unknown tags are ignored too.
            if (element.getTagName().equals("sid"))
            {
              canvas.currentUser.sid = element.getText();
            }
            else if (element.getTagName().equals("errno"))
            {
              hasError = true;
            } else if (element.getTagName().equals("errmsg"))
            {
              errorMsg = element.getText();
            }
          }
        }
      }
      rootNode.reset();
      if (hasError)
      {
        if ((errorMsg != null) && (!"".equals(errorMsg))) {
          canvas.showMessage(errorMsg);
        }
        canvas.setConnecting(false);
        return false;
      }
      // The old vectors are emptied before the fields point at the new ones.
      groups.removeAllElements();
      specialGroups.removeAllElements();
      groups = infos;
      specialGroups = specials;
      // The screen given to the constructor is rebuilt only after the new lists are in place, so
      // it draws from them.
      canvas.resetScreen(targetId, 0);
      canvas.setConnecting(false);
      System.gc();
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Success needs an rss root, no errno and no result equal to "0"; a missing result element is
   * not an error.
   */
  private boolean parseOperationResult(XmlNode rootNode)
  {
    boolean success = false;
    try {
      // Any other root tag counts as failure and shows a fixed message without reading children.
      if (!rootNode.getTagName().equals("rss")) {
        canvas.showMessage("操作失败！");
        canvas.setConnecting(false);
        return false;
      }

      Vector elements = rootNode.getChildren();
      boolean hasError = false;
      String errorMsg = null;
      if (elements != null)
      {
        for (int i = 0; i < elements.size(); i++) {
          XmlNode element = (XmlNode)elements.elementAt(i);
          if (element.getTagName().equals("sid"))
          {
            canvas.currentUser.sid = element.getText();
          }
          else if (element.getTagName().equals("result"))
          {
            String result = element.getText();
            if ("0".equals(result))
              hasError = true;
          }
          else if (element.getTagName().equals("errno"))
          {
            hasError = true;
          } else if (element.getTagName().equals("errmsg"))
          {
            errorMsg = element.getText();
          }
          element.reset();
        }
      }
      rootNode.reset();
      // On success a fixed message is shown; on failure only a non-empty errmsg is shown.
      if (!hasError) {
        success = true;
        canvas.showMessage("操作成功！");
      } else {
        success = false;
        if ((errorMsg != null) && (!"".equals(errorMsg))) {
          canvas.showMessage(errorMsg);
        }
      }
      canvas.setConnecting(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return success;
  }

  /**
   * Follows the same rules as parseOperationResult and on success also calls
   * canvas.restoreScreen(false).
   */
  private boolean parseSaveResult(XmlNode rootNode)
  {
    boolean success = false;
    try {
      if (!rootNode.getTagName().equals("rss")) {
        canvas.showMessage("操作失败！");
        canvas.setConnecting(false);
        return false;
      }

      Vector elements = rootNode.getChildren();
      boolean hasError = false;
      String errorMsg = null;
      if (elements != null)
      {
        for (int i = 0; i < elements.size(); i++) {
          XmlNode element = (XmlNode)elements.elementAt(i);
          if (element.getTagName().equals("sid"))
          {
            canvas.currentUser.sid = element.getText();
          }
          else if (element.getTagName().equals("result"))
          {
            String result = element.getText();
            if ("0".equals(result))
              hasError = true;
          }
          else if (element.getTagName().equals("errno"))
          {
            hasError = true;
          } else if (element.getTagName().equals("errmsg"))
          {
            errorMsg = element.getText();
          }
          element.reset();
        }
      }
      rootNode.reset();
      if (!hasError) {
        success = true;
        canvas.showMessage("操作成功！");
        canvas.restoreScreen(false);
      } else {
        success = false;
        if ((errorMsg != null) && (!"".equals(errorMsg))) {
          canvas.showMessage(errorMsg);
        }
      }
      canvas.setConnecting(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return success;
  }

  /**
   * Reads items like parseGroups but puts every item into groups with no typeid split, and does
   * not touch specialGroups.
   */
  private boolean parseGroupsAfterOperation(XmlNode rootNode)
  {
    String errorMsg = "";
    boolean hasError = false;
    Vector infos = new Vector();
    try
    {
      if (!rootNode.getTagName().equals("rss")) {
        canvas.showMessage("操作失败！");
        canvas.setConnecting(false);
        return false;
      }

      Vector elements = rootNode.getChildren();
      if (elements != null)
      {
        for (int i = 0; i < elements.size(); i++) {
          XmlNode element = (XmlNode)elements.elementAt(i);

          if (element.getTagName().equals("item"))
          {
            GroupInfo groupUserInfo = new GroupInfo();
            Vector children = element.getChildren();
            if (children != null)
              for (int j = 0; j < children.size(); j++) {
                XmlNode child = (XmlNode)children.elementAt(j);
                if (child.getTagName().equals("gid"))
                {
                  groupUserInfo.gid = child.getText();
                } else if (child.getTagName().equals("title"))
                {
                  groupUserInfo.title = child.getText();
                } else if (child.getTagName().equals("count"))
                {
                  int count = Integer.parseInt(child.getText());
                } else if (child.getTagName().equals("disp"))
                {
                  boolean isSelf = child.getText().equals("1");
                } else if (child.getTagName().equals("ingroup"))
                {
                  String attgroup = child.getText();
                  boolean followed = attgroup.equals("1");
                  groupUserInfo.inGroup = followed;
                } else if (child.getTagName().equals("uid"))
                {
                  groupUserInfo.uid = child.getText();
                }
                child.reset();
              }
            infos.addElement(groupUserInfo);
          }
          else if (!element.getTagName().equals("count"))
          {
            if (element.getTagName().equals("sid"))
            {
              canvas.currentUser.sid = element.getText();
            }
            else if (element.getTagName().equals("errno"))
            {
              hasError = true;
            } else if (element.getTagName().equals("errmsg"))
            {
              errorMsg = element.getText();
            }
          }
        }
      }
      rootNode.reset();
      // On error the current groups are kept, and only a non-empty errmsg is shown.
      if (hasError)
      {
        if ((errorMsg != null) && (!"".equals(errorMsg))) {
          canvas.showMessage(errorMsg);
        }
      }
      else {
        groups.removeAllElements();
        groups = infos;
      }

      // After a delete, the target screen is rebuilt only when the reply had no errno; add and
      // edit call restoreScreen(true) whether or not an error was found.
      if (operation == deleteOperation) {
        if (!hasError) {
          canvas.showMessage("删除成功！");
          canvas.resetScreen(targetId, 0);
        }
      } else {
        canvas.restoreScreen(true);
      }
      canvas.setConnecting(false);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // The result is false on every path, including success.
    return false;
  }

  /**
   * Clears the connecting indicator that each request method set, then shows the error text as
   * given.
   */
  public final void onError(NetRequest request, String errorMsg)
  {
    canvas.setConnecting(false);
    canvas.showMessage(errorMsg);
  }

  /**
   * Returns true for a cancelled request without parsing; an IOException from the parser gives
   * false.
   */
  public final boolean onData(NetRequest request, byte[] data)
  {
    try {
      // These two fields are stored before the cancel check so handleResponse, reached through the
      // parser, sees the type of this very request.
      currentRequest = request;
      requestType = request.getType();

      if (request.isCancelled()) {
        return true;
      }
      return canvas.responseParser.parse(data, this);
    }
    catch (IOException e) {
    }
    return false;
  }
}

/*
 * Downloads a user's follow list page by page and collects the nicknames into nicks, and offers a
 * static helper that records searched nicknames. The constructor requests page 1. loadPage sends
 * the session ids and page number to follow.php with this loader as callback. onData records the
 * request and passes the bytes to the host's response parser, and handleResponse reads the rss
 * tree. Each parsed page appends its nick entries and stores the reported count. While that count
 * exceeds pageNumber × pageLimit the next page is requested; otherwise the host overlay is reset
 * and the connecting state cleared.
 */
package unnamed;

import com.sina.weibo.MainCanvas;

import java.io.IOException;
import java.util.Vector;

public final class FollowListLoader extends BaseLoader {
   public Account owner = null;
   public Vector nicks = new Vector();
   public int pageNumber = 1;
   /**
    * Total taken from the last count element; it stays 0 until a response carries one, and it
    * drives both list clearing and paging.
    */
   private int totalCount;
   /**
    * Entries per server page, used to decide whether more pages remain.
    */
   private int pageLimit = 300;
   public int pageSize = AppConfig.getPageSize();
   public int pageStep = 1;

   public FollowListLoader(MainCanvas host, Account owner) {
      super(host);
      this.owner = owner;
      if (this.nicks.size() == 0) {
         this.loadPage(this.pageNumber);
      }

   }

   /**
    * Prepends nick to the stored search history, an '@'-joined string, unless an entry already
    * equals it ignoring case, and keeps at most 20 entries. With no stored history the nick alone
    * is saved.
    */
   public static void saveSearchHistory(String nick) {
      Vector searchHistory;
      if ((searchHistory = HotWordList.loadSearchHistory()).size() > 0) {
         boolean found = false;
         // Collects '@' plus each entry scanned; on a match the loop stops and nothing is saved.
         StringBuffer joined = new StringBuffer();

         for (int i = 0; i < searchHistory.size(); ++i) {
            joined.append((new StringBuffer()).append("@").append(searchHistory.elementAt(i)).toString());
            if (nick.equalsIgnoreCase((String) searchHistory.elementAt(i))) {
               found = true;
               break;
            }
         }

         if (!found) {
            if (searchHistory.size() < 20) {
               HotWordList.saveSearchHistory((new StringBuffer()).append(nick).append(joined.toString()).toString());
            } else {
               // the list is full: drop the last entry
               String str = joined.toString();
               // Worked example: with entries a and bb, joined is "@a@bb" (length 5), and
               // substring(0, 5 − 2 − 1) leaves "@a", so the last entry and its '@' are cut.
               HotWordList.saveSearchHistory((new StringBuffer()).append(nick).append(str.substring(0, str.length() - ((String) searchHistory.lastElement()).length() - 1)).toString());
            }
            return;
         }

      } else {
         HotWordList.saveSearchHistory(nick);
      }
   }

   /**
    * Marks the host as connecting, then submits a request for the given page that carries the
    * current user's sid and gsid; the reply comes back through onData or onError.
    */
   public final void loadPage(int page) {
      StringBuffer query = new StringBuffer();
      query.append("sid=");
      query.append(this.host.currentUser.sid);
      query.append("&gsid=");
      query.append(this.host.currentUser.gsid);
      query.append("&page=");
      query.append(page);
      this.host.setConnecting(true);
      this.host.networkLoader.submitRequest(1, 0,
              (new StringBuffer()).append(AppConfig.baseUrl).append("follow.php?").append(query.toString()).toString(),
              null, this, NetworkQueue.DEFAULT_FLAGS);
   }

   public final boolean handleResponse(XmlNode node) {
      // A response whose request was cancelled is reported as handled without being parsed.
      return this.lastRequest.isCancelled() ? true : this.parseFollowList(node);
   }

   private boolean parseFollowList(XmlNode node) {
      // Advances pageNumber using the count from the previous response, so pageNumber names the
      // page this response belongs to. With count 650 and limit 300: the first response stays on
      // page 1 and requests page 2; the second moves to 2 and requests page 3; the third moves to
      // 3, and since 650 ≤ 900 loading ends.
      if (this.totalCount > this.pageNumber * this.pageLimit) {
         ++this.pageNumber;
      }

      try {
         if (!node.getTagName().equals("rss")) {
            return false;
         }
         // No count has been read yet (or the last one was 0), so earlier nicks are dropped before
         // this page is added.
         if (this.totalCount == 0) {
            this.nicks.removeAllElements();
         }

         Vector children = node.getChildren();
         boolean hasError = false;
         String errorMessage = null;
         String errorCode = null;
         if (children != null) {

            int index = 0;

            while (index < children.size()) {
               XmlNode childNode;
               Vector subChildren;
               if ((childNode = (XmlNode) children.elementAt(index)).getTagName().equals("info")) {
                  if ((subChildren = childNode.getChildren()) != null) {
                     int j = 0;

                     while (j < subChildren.size()) {
                        XmlNode typeElement;
                        if ((typeElement = (XmlNode) subChildren.elementAt(j)).getTagName().equals("nick")) {
                           this.nicks.addElement(typeElement.getText());
                        }

                        typeElement.reset();
                        ++j;
                     }
                  }
               } else if (childNode.getTagName().equals("count")) {
                  // A non-numeric count throws here, and the catch then returns false.
                  this.totalCount = Integer.parseInt(childNode.getText());
               } else if (childNode.getTagName().equals("errno")) {
                  hasError = true;
                  errorCode = childNode.getText();
               } else if (childNode.getTagName().equals("errmsg")) {
                  errorMessage = childNode.getText();
               }

               ++index;
            }
         }

         node.reset();
         // Failure needs both an errno and a non-empty errmsg; errno -100 fails without showing
         // the message.
         if (hasError && errorMessage != null && !"".equals(errorMessage)) {
            if (!"-100".equals(errorCode)) {
               this.host.showMessage(errorMessage);
            }

            this.host.setConnecting(false);
            return false;
         } else {
            // Entries remain beyond the pages read so far, so the next page is chained from here
            // and the connecting state stays on until the last page.
            if (this.totalCount > this.pageNumber * this.pageLimit) {
               this.loadPage(this.pageNumber + 1);
            } else {
               this.host.resetOverlay(0);
               this.host.setConnecting(false);
            }

            System.gc();
            return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Errors on requests of type 2 are ignored; any other error ends the connecting state and shows
    * the message.
    */
   public final void onError(NetRequest request, String message) {
      if (request.getType() != 2) {
         this.host.setConnecting(false);
         this.host.showMessage(message);
      }

   }

   public final boolean onData(NetRequest request, byte[] data) {
      // Stored before the cancellation check so handleResponse tests the same request; an
      // IOException from the parser counts as unhandled.
      super.lastRequest = request;
      if (request.isCancelled()) {
         return true;
      } else {
         try {
            return this.host.responseParser.parse(data, this);
         } catch (IOException e) {
            return false;
         }
      }
   }
}

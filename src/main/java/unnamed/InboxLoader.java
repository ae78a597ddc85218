/*
 * Loads one page of private messages and then their sender avatars for the main canvas. loadPage
 * queues a type 1 request; its bytes reach onData, which hands them to the canvas's response
 * parser with this object as callback, and handleResponse turns the msg elements of the rss tree
 * into entries and refreshes the screen. Avatars are then fetched one entry at a time as type 2
 * requests: fetchMore asks for the avatar at index, onData stores the decoded image, and advance
 * moves on until the last entry ends the round. Type 100 results are passed to the MessageSender
 * used by sendReply.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.MainCanvas;

public final class InboxLoader implements DataCallback, Loadable {
   /**
    * requestType keeps the type of the last request seen by onData; avatarsPending is true while
    * an avatar round is running and onData still accepts images.
    */
   public int requestType;   public boolean avatarsPending = true;
   /**
    * True from fetchMore until that avatar's response, error or skip is handled.
    */
   public boolean loading;
   /**
    * index is the entry whose avatar is fetched next and wraps to 0 at the end of a round.
    */
   private int index;   public int page = 1;
   public int pageSize = AppConfig.getPageSize();
   public int totalCount;
   public String screenName = "";
   public int pageStep = 1;
   private MainCanvas owner;
   /**
    * FileUtil records built by handleResponse, one per msg element, in response order.
    */
   public Vector entries = new Vector();
   public String userId;
   private MessageSender messageSender;
   /**
    * Set by onData before parsing, so handleResponse sees the type and cancel state of the request
    * that delivered the data; null until the first onData.
    */
   private NetRequest lastRequest = null;

   /**
    * userId and screenName stay null and empty when no user is logged in yet.
    */
   public InboxLoader(MainCanvas owner) {
      this.owner = owner;
      this.messageSender = new MessageSender(this);
      if(owner.currentUser != null) {
         this.userId = owner.currentUser.uid;
         this.screenName = owner.currentUser.nickname != null ? owner.currentUser.nickname : "";
      }

   }

   public final void sendReply(String content, String uid) {
      this.messageSender.sendMessage(content, uid);
   }   public final void loadPage(int pageNumber) {
      StringBuffer query;
      (query = new StringBuffer()).append("act=1");
      query.append("&sid=");
      query.append(this.owner.currentUser.sid);
      query.append("&gsid=");
      query.append(this.owner.currentUser.gsid);
      query.append("&page=");
      query.append(pageNumber);
      query.append("&pagesize=");
      this.pageSize = AppConfig.getPageSize();
      this.totalCount = this.pageSize;
      query.append(this.pageSize);
      this.owner.setConnecting(true);
      this.owner.networkLoader.submitRequest(1, 0, (new StringBuffer()).append(AppConfig.baseUrl).append("msg.php?").append(query.toString()).toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
      this.avatarsPending = false;
      this.index = 0;
   }

   public final boolean handleResponse(XmlNode root) {
      try {
         // A cancelled request is reported as handled without changing anything.
         if(this.lastRequest.isCancelled()) {
            return true;
         }

         if(!root.getTagName().equals("rss")) {
            return false;
         }
         
         // Type 100 results go to the message sender, leaving the entry list untouched.
         if(this.lastRequest.getType() == 100) {
            return this.messageSender.parseSendResult(root, this.lastRequest);
         }
         
         // Cleared before parsing, so an error response leaves the list empty or only partly
         // filled.
         this.entries.removeAllElements();
         Vector children = root.getChildren();
         String errorMessage = null;
         String errorCode = "";
         boolean hasError = false;
         if(children != null) {
            for(int i = 0; i < children.size(); ++i) {
               XmlNode child = (XmlNode)children.elementAt(i);
               if(child.getTagName().equals("msg")) {
                  FileUtil message = new FileUtil();
                  Vector fields;
                  if((fields = child.getChildren()) != null) {
                     for(int fieldIndex = 0; fieldIndex < fields.size(); ++fieldIndex) {
                        XmlNode field = (XmlNode)fields.elementAt(fieldIndex);
                        if(field.getTagName().equals("num")) {
                           Integer.parseInt(field.getText());
                        } else if(field.getTagName().equals("time")) {
                           try {
                              // A bad time value is ignored and leaves size and name unset,
                              // whereas a bad type value throws to the outer catch and fails the
                              // whole response.
                              message.size = Long.parseLong(field.getText());
                              message.name = ScreenPainter.formatTime(message.size);
                           } catch (RuntimeException ignored) {
                           }
                           
                        } else if(field.getTagName().equals("type")) {
                           message.userType = Integer.parseInt(field.getText());
                        } else if(field.getTagName().equals("uid")) {
                           message.id = field.getText();
                        } else if(field.getTagName().equals("nick")) {
                           message.rawNick = field.getText();
                        } else if(field.getTagName().equals("content")) {
                           // Turns each two-character sequence of backslash and n into a real line
                           // break.
                           message.location = ScreenPainter.replaceAllOf(field.getText(), "\\n", "\n");
                        } else if(field.getTagName().equals("portrait")) {
                           // The rewritten URL is what fetchMore requests and what onData later
                           // compares with the request's original URL.
                           message.extra = ScreenPainter.rewriteAvatarSize(30, field.getText());
                        } else if(field.getTagName().equals("remark")) {
                           message.rawTitle = field.getText();
                        }

                        field.reset();
                     }
                  }

                  message.updateDisplayNames();
                  this.entries.addElement(message);
               } else if(child.getTagName().equals("count")) {
                  this.totalCount = Integer.parseInt(child.getText());
               } else if(child.getTagName().equals("sid")) {
                  this.owner.currentUser.sid = child.getText();
               } else if(child.getTagName().equals("errno")) {
                  hasError = true;
                  errorCode = child.getText();
               } else if(child.getTagName().equals("errmsg")) {
                  errorMessage = child.getText();
               }
            }
         }

         root.reset();
         // An errno element means failure even when messages were parsed; errmsg is shown only if
         // non-empty, and code -100 opens the password dialog instead of a plain message.
         if(hasError) {
            if(errorMessage != null && !"".equals(errorMessage)) {
               if("-100".equals(errorCode)) {
                  this.owner.showPasswordDialog(errorMessage);
               } else {
                  this.owner.showMessage(errorMessage);
               }
            }

            this.owner.setConnecting(false);
            return false;
         } else {
            // Success starts a new avatar round from the first entry; a count of 0 tells the user
            // there are no messages.
            this.avatarsPending = true;
            this.index = 0;
            this.owner.resetScreen(3, 0);
            this.owner.clearUnread(2);
            this.owner.setConnecting(false);
            if(this.totalCount == 0) {
               this.owner.showMessage("您没有私信！");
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
    * A failed avatar download skips to the next entry so one bad image does not stop the round;
    * any other failure ends the connecting state and shows the message.
    */
   public final void onError(NetRequest request, String message) {
      if(request.getType() != 2) {
         this.owner.setConnecting(false);
         this.owner.showMessage(message);
      } else {
         this.advance();
      }
   }

   public final boolean onData(NetRequest request, byte[] data) {
      this.requestType = request.getType();

      try {
         this.lastRequest = request;
         if(request.isCancelled()) {
            return true;
         } else {
            // Avatar data arriving after the round ended, for example after loadPage cleared
            // avatarsPending, is dropped but still releases loading.
            if(this.requestType == 2) {
               if(!this.avatarsPending) {
                  this.loading = false;
                  return true;
               }

               Image image;
               try {
                  image = Image.createImage(data, 0, data.length);
               } catch (IllegalArgumentException e) {
                  System.out.println((new StringBuffer()).append("Failed to decode image data from url ").append(request.getOriginalUrl()).toString());
                  this.advance();
                  return true;
               }

               // Every entry still lacking an avatar with the same URL gets this image, so several
               // messages from one sender need only one download.
               for(int i = 0; i < this.entries.size(); ++i) {
                  FileUtil message;
                  if((message = (FileUtil)this.entries.elementAt(i)).avatar == null && message.extra.equals(request.getOriginalUrl())) {
                     message.avatar = image;
                  }
               }

               this.owner.resetScreen(3, 1);
               this.advance();
            } else {
               return this.owner.responseParser.parse(data, this);
            }

            return true;
         }
      } catch (IOException e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Requires a non-empty list with index in range, otherwise elementAt throws; an entry that
    * already has an avatar is skipped without a request.
    */
   public final void fetchMore() {
      this.loading = true;
      FileUtil message;
      if((message = (FileUtil)this.entries.elementAt(this.index)).avatar == null) {
         this.owner.networkLoader.submitRequest(2, 0, message.extra, null, this, NetworkQueue.DEFAULT_FLAGS);
      } else {
         this.advance();
      }
   }

   /**
    * After the last entry, for example index 5 with 5 entries, the round ends: avatarsPending is
    * cleared and index returns to 0.
    */
   private void advance() {
      ++this.index;
      if(this.index >= this.entries.size()) {
         this.avatarsPending = false;
         this.index = 0;
      }

      this.loading = false;
   }
}

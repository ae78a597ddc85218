/*
 * Shows a small centred dialog with two buttons: one opens an image file browser, the other starts
 * a live camera preview whose snapshot goes straight to an upload callback. The constructor lays
 * out a titled panel around a list of the two buttons. onItemSelected reacts to them, and for the
 * camera it shows a full-screen tip and starts a CaptureThread. The previewing flag, set through
 * the static accessors at the bottom, switches handleKey and handlePointerDown from list
 * navigation to capture or cancel. Each capture or cancel branch hides the video, closes and drops
 * the player, and clears previewing.
 */
package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraScreen extends BasePage implements ItemSelectionListener {
   private int margin = AppConfig.defaultMargin;
   /**
    * Height of the title band above the list, three font heights; paint extends the panel this far
    * above the container's y.
    */
   private int headerHeight;
   private int labelWidth;
   private int contentHeight;
   private String takeLabel;
   private String localLabel;
   private int fontHeight;
   private int buttonHeight;
   /**
    * The player and its video control are only held while a preview runs; they are installed
    * through the static setters and set back to null when the preview ends.
    */
   private Player player;
   private VideoControl videoControl;
   private byte[] snapshot;
   /**
    * True while a camera preview is showing; it selects which branch of handleKey and
    * handlePointerDown runs.
    */
   private boolean previewing;
   private TextButtonItem takeItem;
   private TextButtonItem localItem;
   /**
    * Receives captured or browsed images; the file-browser path checks it for null, the capture
    * paths call it directly.
    */
   private UploadCallback uploader;

   public CameraScreen(MainCanvas canvas, UploadCallback uploader) {
      super(canvas);
      this.uploader = uploader;
      this.localLabel = "\u672c\u5730\u7167\u7247";
      this.takeLabel = "\u62cd\u7167";
      this.fontHeight = AppConfig.font.getHeight();
      AppConfig.font.charsWidth(this.localLabel.toCharArray(), 0, this.localLabel.length());
      AppConfig.font.charsWidth(this.takeLabel.toCharArray(), 0, this.takeLabel.length());
      // Layout in font heights: the header is 3, each button 2, and the two-button list 4, so
      // header plus list is 7. paint adds a further buttonHeight/3 below.
      this.headerHeight = this.fontHeight * 3;
      this.labelWidth = AppConfig.boldFont.charsWidth("\u7167\u7247".toCharArray(), 0, "\u7167\u7247".length());
      this.buttonHeight = AppConfig.font.getHeight() << 1;
      int listHeight = this.buttonHeight << 1;
      this.contentHeight = listHeight + this.headerHeight;
      this.container.setHeight(listHeight);
      // Centres header plus list in the area above the soft key bar, then moves down past the
      // header; e.g. screen 320, bar 30, font 16 gives (320 - 112 - 30) / 2 + 48 = 137.
      int listY = (AppConfig.screenHeight - this.contentHeight - AppConfig.softKeyBarHeight) / 2 + this.headerHeight;
      this.container.setY(listY);
      // The list is 35 pixels narrower than the screen and centred, so listX is 17 for any screen
      // width (35 / 2 rounded down).
      int listWidth = AppConfig.screenWidth - 20 - 15;
      int listX = (AppConfig.screenWidth - listWidth) / 2;
      this.container.setWidth(listWidth);
      this.container.setBgColor(ThemeColors.getInstance().colorSteel);
      this.container.setX(listX);
      this.container.setBorderColor(ThemeColors.getInstance().colorSteel);
      // The inner list view is inset by margin on each side inside the container and shares its y.
      this.overlay = new ItemListView(listWidth - 2 * this.margin, listHeight);
      this.overlay.setBgColor(ThemeColors.getInstance().colorSteel);
      this.overlay.setY(listY);
      this.overlay.setX(listX + this.margin);
      this.container.addItem(this.overlay);
      // The ids 0 and 1 given here match the indices onItemSelected tests for.
      this.localItem = new TextButtonItem(this.localLabel, 0, this, this.overlay, (byte)0, 3);
      this.takeItem = new TextButtonItem(this.takeLabel, 1, this, this.overlay, (byte)0, 3);
      SeparatorItem separator = new SeparatorItem(ThemeColors.getInstance().colorWhite, 0, 0);
      separator.setWidth(separator.getWidth() - 2);
      this.overlay.addItem(this.localItem);
      this.overlay.addItem(separator);
      this.overlay.addItem(this.takeItem);
      this.overlay.scrollToEdge((byte)1);
   }

   /**
    * Keys are mapped to logical codes first. Outside preview, code 5 is passed to the base page as
    * AppConfig.keyCodes[0], and code 6 clears the host's overlay page only when that page is a
    * CameraScreen; otherwise code 6 does nothing. During preview, only codes 6 and 7 act.
    */
   public final void handleKey(int keyCode) {
      byte key = ScreenPainter.mapKeyCode(keyCode);
      if(!this.previewing) {
         switch(key) {
         case 5:
            super.handleKey(AppConfig.keyCodes[0]);
            return;
         case 6:
            if(this.host.overlayPage instanceof CameraScreen) {
               this.host.overlayPage = null;
               return;
            }
            break;
         default:
            super.handleKey(keyCode);
         }
      } else {
         switch(key) {
         // Cancel tears down in the same order as after a capture, hiding the video before closing
         // the player.
         case 6:
            this.host.dismissTipBar();
            this.host.closeOverlay();
            this.videoControl.setVisible(false);
            this.videoControl = null;
            this.player.close();
            this.player = null;
            this.previewing = false;
            break;
         case 7:
            this.host.dismissTipBar();

            try {
               // getSnapshot(null) requests the device's default image encoding; any failure there
               // or in the upload lands in the catch, which shows a message instead.
               this.snapshot = this.videoControl.getSnapshot(null);
               this.uploader.upload(this.snapshot);
               AppState.repaintRequested = true;
            } catch (Exception e) {
               WeiboMIDlet.instance.canvas.showMessage("\u60a8\u7684\u624b\u673a\u6682\u4e0d\u652f\u6301\n\u5373\u62cd\u5373\u4f20\u529f\u80fd\uff0c\n\u8bf7\u4f7f\u7528\u672c\u5730\u4e0a\u4f20\u529f\u80fd\n\u4e0a\u4f20\u7167\u7247");
               e.printStackTrace();
            } finally {
               // The finally block ends the preview on success and on failure alike, so one
               // capture attempt returns the screen to the dialog.
               this.host.closeOverlay();
               this.previewing = false;
               this.videoControl.setVisible(false);
               this.videoControl = null;
               this.player.close();
               this.player = null;
            }
            break;
         default:
            break;
         }
      }

   }

   public final void handlePointerDown(int pointerX, int pointerY) {
      boolean waitingForCapture;
      // While the capture tip set by onItemSelected is still the host's tip text, taps are ignored
      // entirely, including the repaint request at the end.
      if(this.host.getTipText() != null && this.host.getTipText().equals("\u70b9\u51fb\u5c4f\u5e55\u6216OK\u952e\u62cd\u7167")) {
         waitingForCapture = true;
      } else {
         waitingForCapture = false;
      }

      if(waitingForCapture) {
         return;
      }

      if(this.previewing) {
         this.host.dismissTipBar();
         // a tap on the right soft key area cancels the preview, anywhere else takes the photo
         if(pointerY > AppConfig.screenHeight - AppConfig.softKeyBarHeight && pointerX > AppConfig.screenWidth - this.softMenu.getWidth()) {
            this.videoControl.setVisible(false);
            this.videoControl = null;
            this.player.close();
            this.player = null;
            this.previewing = false;
         } else {
            // Same capture-and-teardown sequence as the key 7 branch in handleKey; here the
            // repaint flag is set only by the line after the branches.
            try {
               this.snapshot = this.videoControl.getSnapshot(null);
               this.uploader.upload(this.snapshot);
            } catch (Exception e) {
               WeiboMIDlet.instance.canvas.showMessage("\u60a8\u7684\u624b\u673a\u6682\u4e0d\u652f\u6301\n\u5373\u62cd\u5373\u4f20\u529f\u80fd\uff0c\n\u8bf7\u4f7f\u7528\u672c\u5730\u4e0a\u4f20\u529f\u80fd\n\u4e0a\u4f20\u7167\u7247");
               e.printStackTrace();
            } finally {
               this.host.closeOverlay();
               this.previewing = false;
               this.videoControl.setVisible(false);
               this.videoControl = null;
               this.player.close();
               this.player = null;
            }
         }
      } else {
         super.handlePointerDown(pointerX, pointerY);
      }

      // Reached for every tap that the tip check did not swallow.
      AppState.repaintRequested = true;
   }

   /**
    * Index 1 covers the screen with the capture tip and starts a CaptureThread with this screen.
    * Index 0 replaces the host's current page with a file browser. Other indices do nothing.
    */
   public final void onItemSelected(int index) {
      if(index == 1) {
         this.host.showTipBar(0, 0, AppConfig.screenWidth, AppConfig.screenHeight, "\u70b9\u51fb\u5c4f\u5e55\u6216OK\u952e\u62cd\u7167");
         CaptureThread captureThread = new CaptureThread(this);
         captureThread.start();
      } else if(index == 0) {
         ImageFileBrowserScreen browser = null;
         if(this.uploader != null) {
            try {
               // If the browser cannot be built, the exception is only printed and the current
               // page stays, but the overlay is still closed below.
               browser = new ImageFileBrowserScreen(this.host, this.uploader);
            } catch (Exception e) {
               e.printStackTrace();
            }

            if(browser != null) {
               this.host.currentPage = browser;
            }
         }

         this.host.closeOverlay();
      }

   }

   /**
    * Draws the rounded panel from headerHeight above the container down to buttonHeight/3 below
    * it, then the title, the list, a double outline and the soft key labels.
    */
   public final void paint(Graphics g) {
      ScreenPainter.tileBackground(g, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyBarHeight);
      g.setColor(ThemeColors.getInstance().colorSteel);
      g.fillRoundRect(this.container.getX(), this.container.getY() - this.headerHeight, this.container.getWidth(), this.container.getHeight() + this.headerHeight + this.buttonHeight / 3, 10, 10);
      g.setColor(ThemeColors.getInstance().colorWhite);
      g.setFont(AppConfig.boldFont);
      // The title is centred across the panel and vertically in the header; with a header of 3
      // font heights it starts one font height below the panel top.
      g.drawString("\u7167\u7247", (AppConfig.screenWidth - this.container.getWidth()) / 2 + (this.container.getWidth() - this.labelWidth) / 2, this.container.getY() - this.headerHeight + (this.headerHeight - this.fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
      g.setFont(AppConfig.font);
      if(this.container != null) {
         this.container.paint(g);
         // The outline reaches above and below the container's own rectangle, so the clip is
         // widened to the whole screen first.
         g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
         g.setColor(ThemeColors.getInstance().colorMistGrayAlt);
         // Two outlines are drawn, the first one pixel outside the fill and the second on its
         // edge.
         g.drawRoundRect(this.container.getX() - 1, this.container.getY() - 1 - this.headerHeight, this.container.getWidth() + 1, this.container.getHeight() + 1 + this.headerHeight + this.buttonHeight / 3, 10, 10);
         g.drawRoundRect(this.container.getX(), this.container.getY() - this.headerHeight, this.container.getWidth() - 1, this.container.getHeight() - 1 + this.headerHeight + this.buttonHeight / 3, 10, 10);
      }

      ScreenPainter.drawSoftKeyBarFull(g, "\u9009\u62e9", "\u53d6\u6d88", null, null, false);
   }

   /**
    * Static accessors for previewing, player and videoControl let code that holds only a screen
    * reference switch the preview on and off; each setter returns the value it stored.
    */
   static boolean setPreviewing(CameraScreen screen, boolean previewing) {
      screen.previewing = previewing;
      return previewing;
   }

   static Player setPlayer(CameraScreen screen, Player player) {
      screen.player = player;
      return player;
   }

   static Player getPlayer(CameraScreen screen) {
      return screen.player;
   }

   static VideoControl setVideoControl(CameraScreen screen, VideoControl videoControl) {
      screen.videoControl = videoControl;
      return videoControl;
   }

   static VideoControl getVideoControl(CameraScreen screen) {
      return screen.videoControl;
   }
}

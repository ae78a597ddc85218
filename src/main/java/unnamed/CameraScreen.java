package unnamed;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraScreen extends BasePage implements ItemSelectionListener {
   private int margin = AppConfig.defaultMargin;
   private int headerHeight;
   private int labelWidth;
   private int contentHeight;
   private String takeLabel;
   private String localLabel;
   private int fontHeight;
   private int buttonHeight;
   private Player player;
   private VideoControl videoControl;
   private byte[] snapshot;
   private boolean previewing;
   private TextButtonItem takeItem;
   private TextButtonItem localItem;
   private UploadCallback uploader;

   public CameraScreen(MainCanvas canvas, UploadCallback uploader) {
      super(canvas);
      this.uploader = uploader;
      CameraScreen screen = this;
      screen.localLabel = "\u672c\u5730\u7167\u7247";
      screen.takeLabel = "\u62cd\u7167";
      screen.fontHeight = AppConfig.font.getHeight();
      AppConfig.font.charsWidth(screen.localLabel.toCharArray(), 0, screen.localLabel.length());
      AppConfig.font.charsWidth(screen.takeLabel.toCharArray(), 0, screen.takeLabel.length());
      screen.headerHeight = screen.fontHeight * 3;
      screen.labelWidth = AppConfig.titleFont.charsWidth("\u7167\u7247".toCharArray(), 0, "\u7167\u7247".length());
      screen.buttonHeight = AppConfig.font.getHeight() << 1;
      int listHeight = screen.buttonHeight << 1;
      screen.contentHeight = listHeight + screen.headerHeight;
      screen.commandBar.setHeight(listHeight);
      int listY = (AppConfig.screenHeight - screen.contentHeight - AppConfig.softKeyHeight) / 2 + screen.headerHeight;
      screen.commandBar.setY(listY);
      int listWidth = AppConfig.screenWidth - 20 - 15;
      int listX = (AppConfig.screenWidth - listWidth) / 2;
      screen.commandBar.setWidth(listWidth);
      screen.commandBar.setBgColor(ThemeColors.getInstance().colorSteel);
      screen.commandBar.setX(listX);
      screen.commandBar.setBorderColor(ThemeColors.getInstance().colorSteel);
      screen.overlay = new ItemListView(listWidth - 2 * screen.margin, listHeight);
      screen.overlay.setBgColor(ThemeColors.getInstance().colorSteel);
      screen.overlay.setY(listY);
      screen.overlay.setX(listX + screen.margin);
      screen.commandBar.addItem(screen.overlay);
      screen.localItem = new TextButtonItem(screen.localLabel, 0, screen, screen.overlay, (byte)0, 3);
      screen.takeItem = new TextButtonItem(screen.takeLabel, 1, screen, screen.overlay, (byte)0, 3);
      SeparatorItem separator = new SeparatorItem(ThemeColors.getInstance().colorWhite, 0, 0);
      separator.setWidth(separator.getWidth() - 2);
      screen.overlay.addItem(screen.localItem);
      screen.overlay.addItem(separator);
      screen.overlay.addItem(screen.takeItem);
      screen.overlay.scrollToEdge((byte)1);
   }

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
               this.snapshot = this.videoControl.getSnapshot((String)null);
               this.uploader.upload(this.snapshot);
               AppState.changed = true;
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
            break;
         default:
            break;
         }
      }

   }

   public final void handlePointerDown(int pointerX, int pointerY) {
      boolean waitingForCapture;
      if(this.host.getInfoText() != null && this.host.getInfoText().equals("\u70b9\u51fb\u5c4f\u5e55\u6216OK\u952e\u62cd\u7167")) {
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
         if(pointerY > AppConfig.screenHeight - AppConfig.softKeyHeight && pointerX > AppConfig.screenWidth - this.softMenu.getWidth()) {
            this.videoControl.setVisible(false);
            this.videoControl = null;
            this.player.close();
            this.player = null;
            this.previewing = false;
         } else {
            try {
               this.snapshot = this.videoControl.getSnapshot((String)null);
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

      AppState.changed = true;
   }

   public final void onItemSelected(int index) {
      if(index == 1) {
         this.host.showTipBar(0, 0, AppConfig.screenWidth, AppConfig.screenHeight, "\u70b9\u51fb\u5c4f\u5e55\u6216OK\u952e\u62cd\u7167");
         CaptureThread captureThread = new CaptureThread(this);
         captureThread.start();
      } else if(index == 0) {
         ImageFileBrowserScreen browser = null;
         if(this.uploader != null) {
            try {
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

   public final void paint(Graphics g) {
      ScreenPainter.tileBackground(g, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight - AppConfig.softKeyHeight);
      g.setColor(ThemeColors.getInstance().colorSteel);
      g.fillRoundRect(this.commandBar.getX(), this.commandBar.getY() - this.headerHeight, this.commandBar.getWidth(), this.commandBar.getHeight() + this.headerHeight + this.buttonHeight / 3, 10, 10);
      g.setColor(ThemeColors.getInstance().colorWhite);
      g.setFont(AppConfig.titleFont);
      g.drawString("\u7167\u7247", (AppConfig.screenWidth - this.commandBar.getWidth()) / 2 + (this.commandBar.getWidth() - this.labelWidth) / 2, this.commandBar.getY() - this.headerHeight + (this.headerHeight - this.fontHeight) / 2, 20);
      g.setFont(AppConfig.font);
      if(this.commandBar != null) {
         this.commandBar.paint(g);
         g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
         g.setColor(ThemeColors.getInstance().colorMistGrayAlt);
         g.drawRoundRect(this.commandBar.getX() - 1, this.commandBar.getY() - 1 - this.headerHeight, this.commandBar.getWidth() + 1, this.commandBar.getHeight() + 1 + this.headerHeight + this.buttonHeight / 3, 10, 10);
         g.drawRoundRect(this.commandBar.getX(), this.commandBar.getY() - this.headerHeight, this.commandBar.getWidth() - 1, this.commandBar.getHeight() - 1 + this.headerHeight + this.buttonHeight / 3, 10, 10);
      }

      ScreenPainter.drawSoftKeyBarFull(g, "\u9009\u62e9", "\u53d6\u6d88", null, null, false);
   }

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

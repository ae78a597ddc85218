/*
 * Starts a camera preview for CameraScreen on its own thread. After a one-second pause it marks
 * the owner as previewing, realizes a player for the image capture locator or, if that throws, the
 * video one, and stores player and video control in the owner via static accessors. When a video
 * control is available the preview is drawn directly on the main canvas at full screen size, then
 * the player starts and a waiting tip bar is shown.
 */
package unnamed;

import com.sina.weibo.WeiboMIDlet;

import javax.microedition.media.control.VideoControl;

final class CaptureThread extends Thread {
   private final CameraScreen owner;

   CaptureThread(CameraScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      try {
         Thread.sleep(1000L);
         // Set before the player is built; the outer catch resets it to false on any later
         // exception.
         CameraScreen.setPreviewing(this.owner, true);

         // fall back to video capture when image capture is not supported
         try {
            CameraScreen.setPlayer(this.owner, CameraPlayer.createPlayer("capture://image"));
            CameraScreen.getPlayer(this.owner).realize();
         } catch (Exception imageError) {
            try {
               CameraScreen.setPlayer(this.owner, CameraPlayer.createPlayer("capture://video"));
               CameraScreen.getPlayer(this.owner).realize();
            } catch (Exception videoError) {
               this.owner.host.dismissTipBar();
               this.owner.host.showMessage("照相功能暂时不能使用！");
            }
         }

         CameraScreen.setVideoControl(this.owner, (VideoControl)CameraScreen.getPlayer(this.owner).getControl("VideoControl"));
         if(CameraScreen.getVideoControl(this.owner) != null) {
            // USE_DIRECT_VIDEO renders onto the given canvas, so location and size are set
            // afterwards to cover the whole screen.
            CameraScreen.getVideoControl(this.owner).initDisplayMode(VideoControl.USE_DIRECT_VIDEO, WeiboMIDlet.instance.canvas);
            CameraScreen.getVideoControl(this.owner).setDisplayLocation(0, 0);
            CameraScreen.getVideoControl(this.owner).setDisplaySize(AppConfig.screenWidth, AppConfig.screenHeight);
            CameraScreen.getVideoControl(this.owner).setVisible(true);
         }

         CameraScreen.getPlayer(this.owner).start();
         this.owner.host.showTipBar(0, 0, AppConfig.screenWidth, AppConfig.screenHeight, "请稍候");
      } catch (Exception e) {
         CameraScreen.setPreviewing(this.owner, false);
         this.owner.host.showMessage("照相功能暂时不能使用！");
         e.printStackTrace();
      }
   }
}

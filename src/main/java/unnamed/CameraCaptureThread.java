/*
 * Opens the device camera for the owning post screen on a background thread, preferring the image
 * capture locator and falling back to the video one, then shows the viewfinder full screen on the
 * main canvas and starts it. Player, video control and capturing flag are written back into the
 * owner through its static accessors, so the screen sees them once this thread has run. Any later
 * exception clears the flag again and shows an error message.
 */
package unnamed;

import com.sina.weibo.WeiboMIDlet;

import javax.microedition.media.control.VideoControl;

final class CameraCaptureThread extends Thread {
   private final PostWeiboScreen owner;

   CameraCaptureThread(PostWeiboScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      try {
         Thread.sleep(1000L);
         // Raised before the player exists; the outer catch lowers it again if anything after this
         // throws.
         PostWeiboScreen.setCapturing(this.owner, true);

         // fall back to video capture when image capture is not supported
         try {
            PostWeiboScreen.setPlayer(this.owner, CameraPlayer.createPlayer("capture://image"));
            PostWeiboScreen.getPlayer(this.owner).realize();
         } catch (Exception imageError) {
            try {
               PostWeiboScreen.setPlayer(this.owner, CameraPlayer.createPlayer("capture://video"));
               PostWeiboScreen.getPlayer(this.owner).realize();
            } catch (Exception videoError) {
               this.owner.host.dismissTipBar();
               this.owner.host.showMessage("照相功能暂时不能使用！");
            }
         }

         // getControl may return null, in which case display setup is skipped but the player is
         // still started.
         PostWeiboScreen.setVideoControl(this.owner, (VideoControl)PostWeiboScreen.getPlayer(this.owner).getControl("VideoControl"));
         if(PostWeiboScreen.getVideoControl(this.owner) != null) {
            PostWeiboScreen.getVideoControl(this.owner).initDisplayMode(VideoControl.USE_DIRECT_VIDEO, WeiboMIDlet.instance.canvas);
            PostWeiboScreen.getVideoControl(this.owner).setDisplayLocation(0, 0);
            PostWeiboScreen.getVideoControl(this.owner).setDisplaySize(AppConfig.screenWidth, AppConfig.screenHeight);
            PostWeiboScreen.getVideoControl(this.owner).setVisible(true);
         }

         PostWeiboScreen.getPlayer(this.owner).start();
         this.owner.host.showTipBar(0, 0, AppConfig.screenWidth, AppConfig.screenHeight, "请稍候");
      } catch (Exception e) {
         PostWeiboScreen.setCapturing(this.owner, false);
         this.owner.host.showMessage("照相功能暂时不能使用！");
         e.printStackTrace();
      }
   }
}

/*
 * Tests on a separate thread whether the API host answers directly, by requesting its login page
 * and reading the whole reply. Success sets NetworkQueue.useGateway to false and any exception
 * sets it to true, but only while the owner's probing flag is still set, and that flag is cleared
 * in the same step so a single outcome is recorded. Stream and connection are closed and dropped
 * in finally either way.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class ConnectionProbe extends Thread {
   private HttpConnection connection;
   private InputStream inputStream;
   private final NetworkQueue owner;

   ConnectionProbe(NetworkQueue owner) {
      this.owner = owner;
      this.connection = null;
      this.inputStream = null;
   }

   public final void run() {
	    String url = (new StringBuffer()).append("http://").append(AppConfig.apiHost).append("/interface/f/ttt/v2/login.php").toString();
	   try {
	         // Passing true asks the connection to throw on timeout, which lands in the catch and
	         // selects the gateway.
	         this.connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
	         this.connection.getResponseCode();
	         this.inputStream = this.connection.openInputStream();
	         byte[] buffer = new byte[128];

	         // drain the response body
	         while (this.inputStream.read(buffer, 0, buffer.length) != -1) {
	         }
	         if(NetworkQueue.isProbing(this.owner)) {
	            NetworkQueue.setProbing(this.owner, false);
	            NetworkQueue.useGateway = false;
	         }
	      } catch (Exception e) {
	          if(NetworkQueue.isProbing(this.owner)) {
	            NetworkQueue.setProbing(this.owner, false);
	            NetworkQueue.useGateway = true;
	         }
	      } finally {
	         try {
	            if(this.inputStream != null) {
	               this.inputStream.close();
	               this.inputStream = null;
	            }

	            if(this.connection != null) {
	               this.connection.close();
	               this.connection = null;
	            }
	         } catch (IOException e) {
	            e.printStackTrace();
	         }

	      }
   }
}

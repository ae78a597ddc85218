/*
 * Callback for a network request that receives its response bytes or an error message.
 */
package unnamed;

public interface DataCallback {
   boolean onData(NetRequest request, byte[] data);

   void onError(NetRequest request, String message);
}

package unnamed;

import java.util.Vector;

// Receives the weibos the timeline cache prefetched, or why it could not.
public interface ResponseHandler {
    void onCacheLoaded(Vector mblogs, String message);

    /**
     * Receives the failed NetRequest itself together with the message text.
     */
    void onError(NetRequest request, String message);
}

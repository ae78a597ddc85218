package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

// Fetches, one at a time and without the connecting dialog, the avatars of the weibos just put into a list.
public final class ListHelper implements DataCallback {
    /**
     * One shared queue, so at most one avatar request of this helper is out at a time.
     */
    private static ListHelper instance = new ListHelper();
    private Vector queue = new Vector();
    private boolean busy;

    public static void prepare() {
        // Forgets the queue; a reply still in flight only calls next() again when it arrives.
        instance.queue.removeAllElements();
        instance.busy = false;
    }

    // mode 1: the list was scrolled to the top, 0: items were appended; queues every weibo still without avatar
    public static void attach(Vector mblogs, ItemListView list, int mode) {
        // mode and list are not used; every Mblog of the vector is checked.
        attach(mblogs, list, mblogs.size(), null);
    }

    // queues the first count weibos (the newly arrived ones)
    public static void attach(Vector mblogs, ItemListView list, int count, BasePage page) {
        for (int i = 0; i < count && i < mblogs.size(); i++) {
            Mblog m = (Mblog) mblogs.elementAt(i);
            if (m.avatar == null && m.portraitUrl != null && m.portraitUrl.length() > 0
                    && !instance.queue.contains(m)) {
                instance.queue.addElement(m);
            }
        }
        instance.next();
    }

    private void next() {
        // With no canvas yet, the queue waits for the next attach or done.
        if (busy || queue.size() == 0 || MainCanvas.instance == null) {
            return;
        }
        busy = true;
        Mblog m = (Mblog) queue.elementAt(0);
        MainCanvas.instance.networkLoader.submitRequestWithTag(2, 0, m.portraitUrl, null, this, NetworkQueue.DEFAULT_FLAGS, m);
    }

    private void done(Object tag) {
        queue.removeElement(tag);
        busy = false;
        next();
    }

    public final boolean onData(NetRequest request, byte[] data) {
        Mblog m = (Mblog) request.getTag();
        try {
            Image img = Image.createImage(data, 0, data.length);
            m.avatar = img;
            if (m.listItem != null) {
                m.listItem.onImageLoaded(img);
            }
            AppState.repaintRequested = true;
        } catch (RuntimeException e) {
        }
        // Called on success and on decode failure alike, so one bad avatar never stalls the queue.
        done(m);
        return true;
    }

    public final void onError(NetRequest request, String message) {
        done(request.getTag());
    }
}

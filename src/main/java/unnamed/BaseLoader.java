package unnamed;

import com.sina.weibo.MainCanvas;

// A weibo-list loader whose XML replies come back through MarkupParser; keeps the request being answered.
public abstract class BaseLoader extends MblogListModel implements Loadable {
    /**
     * Stays null until something assigns it; the constructor never does.
     */
    public NetRequest lastRequest;

    public BaseLoader(MainCanvas host) {
        super(host);
    }
}

package unnamed;

/** 接收 MarkupParser 解析出的 XML 根节点 */
public interface Loadable {
    /**
     * Loaders here return false for a non-rss root or an error reply, and true when the reply was
     * handled or cancelled.
     */
    boolean handleResponse(XmlNode root);
}

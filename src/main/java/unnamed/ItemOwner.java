package unnamed;

// 持有 LabeledTextItem 的页面：条目被选中时得到通知
public interface ItemOwner {
    void notifyChanged();
}

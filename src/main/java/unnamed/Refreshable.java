/*
 * Declares a single contract method that callers invoke to trigger a refresh.
 */
package unnamed;

/**
 *
 * 可刷新界面接口
 *
 */
public interface Refreshable {

    /**
     * Callers get no return value, so implementers must handle their own results.
     */
    void refresh();
}

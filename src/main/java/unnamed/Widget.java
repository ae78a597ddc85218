/*
 * Base class of the UI elements. It keeps position, size, an active flag and a visible flag, and
 * supplies default input behaviour that subclasses override. Several default paths funnel into two
 * actions: dispatchTouch, handlePress and activateSelected end in onFire, while pointerPressed,
 * handleTouch, startFocus and scrollToEdge end in activate. Each subclass must supply only paint
 * with explicit coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    protected int width;
    protected int height;
    protected int x;
    protected int y;
    /**
     * Focus state read by subclasses when painting. activate, onEvent and setMode set it;
     * deactivate and setMode clear it.
     */
    protected boolean active = false;
    public boolean visible = true;

    public final void paint(Graphics graphics) {
        // Draws at the stored position, so callers need not pass coordinates.
        this.paint(graphics, this.x, this.y);
    }

    public abstract void paint(Graphics graphics, int left, int top);

    /**
     * Does nothing by default; subclasses override it to react when the widget is fired.
     */
    public void onFire() {
    }

    public void dispatchTouch(int pointerX, int pointerY) {
        this.onFire();
    }

    public void pointerPressed(int pointerX, int pointerY) {
        this.activate();
    }

    public boolean handleClick(int pointerX, int pointerY) {
        return false;
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public final int getX() {
        return this.x;
    }

    public void activate() {
        this.active = true;
    }

    public final boolean isActive() {
        return this.active;
    }

    public void onEvent(byte event) {
        // Any event marks the widget active, whatever its value.
        this.active = true;
    }

    public void startFocus() {
        this.activate();
    }

    public void deactivate() {
        this.active = false;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        return this.y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void moveLeft() {
    }

    public void moveRight() {
    }

    public void setMode(byte mode) {
        // Mode 0 clears the active flag; any other mode sets it.
        this.active = mode != 0;
    }

    public boolean scrollDown() {
        // Leaf widgets report true for both scroll requests and both move checks.
        return true;
    }

    public boolean scrollUp() {
        return true;
    }

    // a leaf widget that the selection reaches takes the focus
    public void scrollToEdge(byte where) {
        this.activate();
    }

    public boolean canMoveUp() {
        return true;
    }

    public boolean canMoveDown() {
        return true;
    }

    public void activateSelected() {
        this.onFire();
    }

    public void handlePress(int pointerX, int pointerY) {
        // A press is handled as a touch dispatch, so it fires the widget unless dispatchTouch is
        // overridden.
        this.dispatchTouch(pointerX, pointerY);
    }

    public void handleTouch(int pointerX, int pointerY) {
        // A touch focuses the widget by way of pointerPressed.
        this.pointerPressed(pointerX, pointerY);
    }
}

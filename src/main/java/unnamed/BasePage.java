/*
 * Serves as the base for full-screen pages: it owns a scrolling content container, an optional
 * overlay container and a two-label soft-key menu. It turns key, pointer and wheel input into
 * calls on whichever of them is in front. While the soft menu is expanded, pointer and wheel input
 * goes to the menu. Otherwise an overlay, when set, takes keyboard scrolling, fire and wheel input
 * ahead of the container. Subclasses fill in the empty hook methods, and paint draws the container
 * first and the menu on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public abstract class BasePage {

    public MenuPanel softMenu;

    protected ScrollContainer container;

    public ScrollContainer overlay;

    public int flags;

    public MainCanvas host;

    public BasePage(MainCanvas host) {
        this.softMenu = new MenuPanel("选项", "返回");
        this.host = host;
        this.container = new ScrollContainer(AppConfig.screenWidth, AppConfig.screenHeight);
    }

    protected void showOptionsMenu() {
    }

    public void handleKey(int keyCode) {
        // Raw key codes are first mapped to action numbers by ScreenPainter.mapKeyCode; action
        // numbers not handled below are ignored.
        byte result = ScreenPainter.mapKeyCode(keyCode);
        switch (result) {
            case 5:
                if (!softMenu.expanded) {
                    showOptionsMenu();
                }
                break;
            case 7:
                if (overlay != null) {
                    overlay.onFire();
                } else {
                    container.onFire();
                }
                break;
            case 1:
                if (overlay != null) {
                    // Scrolling goes to the overlay when one is shown; when scrollUp returns true
                    // that container is pushed to edge 1, and scrollDown likewise to edge 0.
                    if (overlay.scrollUp()) {
                        overlay.scrollToEdge((byte) 1);
                    }
                } else if (container != null && container.scrollUp()) {
                    container.scrollToEdge((byte) 1);
                }
            break;
            case 2:
                if (overlay != null) {
                    if (overlay.scrollDown()) {
                        overlay.scrollToEdge((byte) 0);
                    }
                } else if (container != null && container.scrollDown()) {
                    container.scrollToEdge((byte)0);
                }
            break;
            // Codes 14 and 15 act on the overlay only, with no fallback to the content container,
            // so they need an overlay to be set.
            case 14:
                overlay.scrollToTop();
            break;
            case 15:
                overlay.scrollToBottom();
            break;
            default:
        }
    }

    public final void dismissMenu() {
        softMenu.collapse();
        AppState.repaintRequested = true;
    }

    public void onMenuItemChosen(int reason) {
    }

    public void paint(Graphics g) {
        try {
            container.paint(g);
            softMenu.setCommonLabel(host.unreadHint);
            boolean showClose;
            MenuPanel menuPanel;
            // The listed page types always show the close label; every other page shows it only
            // while the host reports no unread items.
            if (this instanceof AccountListScreen || this instanceof UnreadCountPage || this instanceof PostWeiboScreen || this instanceof EditProfilePage || this instanceof GroupPickerPage || this instanceof MentionPickerScreen || this instanceof ClosablePage || this instanceof CommentComposeScreen || this instanceof RepostScreen || this instanceof GroupSettingPage || this instanceof ActivateAccountPage) {
                menuPanel = softMenu;
                showClose = true;
            }
            else {
                menuPanel = softMenu;
                showClose = !host.hasUnread;
            }

            menuPanel.showClose = showClose;
            softMenu.paint(g);
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        }
    }

    public void onTick(long tickCount) {
    }

    // 联网的进度（打开端口、获取连接、下载、解析）显示在等待框里
    public void setStatus(byte state) {
        // The shared status message is copied to the host before the state is passed to the
        // onEvent hook.
        host.statusText = MainCanvas.statusMsg;
        onEvent(state);
    }

    public void onLayout(int reason) {
    }

    public void onEvent(byte eventId) {
    }

    public void handlePointerDown(int x, int y) {
        if (softMenu.expanded) {
            // Taps in the bottom soft-key bar are split into a left and a right region of
            // softKeyWidth each and replayed as keyCodes[1] or keyCodes[2]; taps between the two
            // regions do nothing. With the menu open the keys go to the menu, otherwise to this
            // page's handleKey.
            if (y > AppConfig.screenHeight - AppConfig.softKeyBarHeight) {
                if (x < AppConfig.softKeyWidth) {
                    softMenu.handleKey(AppConfig.keyCodes[1]);
                } else if (x > AppConfig.screenWidth - AppConfig.softKeyWidth) {
                    softMenu.handleKey(AppConfig.keyCodes[2]);
                }
            } else {
                softMenu.handlePress(x, y);
            }

            AppState.repaintRequested = true;
        } else {
            if (y > AppConfig.screenHeight - AppConfig.softKeyBarHeight) {
                if (x < AppConfig.softKeyWidth) {
                    handleKey(AppConfig.keyCodes[1]);
                } else if (x > AppConfig.screenWidth - AppConfig.softKeyWidth) {
                    handleKey(AppConfig.keyCodes[2]);
                }

            } else {
                // Taps above the bar go to the content container only, even when an overlay is
                // set.
                container.dispatchTouch(x, y);
            }
            AppState.repaintRequested = true;
        }
    }

    public void handleWheel(int deltaY) {
        if (softMenu.expanded) {
            return;
        }
        if (overlay != null) {
            // Wheel steps are tripled for the overlay but passed unchanged to the container.
            overlay.scrollBy(deltaY * 3);
        } else {
            container.scrollBy(deltaY);
        }
    }

    public void handlePointerDrag(int x, int y) {
        if (softMenu.expanded) {
            softMenu.handleTouch(x, y);
        } else {
            // Drags inside the soft-key bar are dropped; above it, points below the overlay's top
            // edge go to the overlay and the rest to the container.
            if (y < AppConfig.screenHeight - AppConfig.softKeyBarHeight) {
                if (overlay != null) {
                    if (y > overlay.getY()) {
                        overlay.pointerPressed(x, y);
                    } else {
                        container.pointerPressed(x, y);
                    }
                } else {
                    container.pointerPressed(x, y);
                }
            }
        }
    }

    public final boolean hitTestButtons(int x, int y) {
        return container.handleClick(x, y);
    }

    public final void release() {
        if (overlay != null) {
            overlay.clear();
        }
        if (container != null) {
            container.clear();
        }

        // Both containers are cleared before garbage collection is requested.
        System.gc();
    }
}

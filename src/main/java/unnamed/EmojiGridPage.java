/*
 * Shows the cached emoticons as a paged grid and reports the chosen one to a listener. The
 * constructor fixes the cell size, columns, rows per page and page count once. selectedIndex is an
 * absolute index across all emoticons, while pageIndex, pageStart and visibleCount describe the
 * page on screen and are recomputed together whenever the page changes. paint writes each visible
 * cell's position into its cached ImageEntry, and the pointer handlers hit-test against those
 * stored offsets, so a tap only matches what the last paint laid out. Confirming by key or tap
 * passes the absolute index to the listener's onAction.
 */
package unnamed;

import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * 表情网格页面 用于显示和选择表情
 */
public final class EmojiGridPage extends BasePage {

    private IntActionListener parentPage;

    private LogoTitleBar headerLabel = null;

    private int emojiCount = 0;

    private int cellWidth = 0;

    private int cellHeight = 0;

    private int totalRows = 0;

    private int columns = 0;

    private int cellPadX = 2;

    private int cellPadY = 2;

    private int selectedIndex = 0;

    private int pageCount = 0;

    private int rowsPerPage = 0;

    private int pageIndex = 0;

    private int itemsPerPage = 0;

    private int visibleCount = 0;

    private int pageStart = 0;

    private int gridLeft = 0;

    private int gridTop = 0;

    private int gridWidth = 0;

    private int gridHeight = 0;

    private int tipPadY = 2;

    private int tipPadX = 5;

    /**
     * The tooltip height is one font line plus padding above and below it.
     */
    private int tipHeight = AppConfig.font.getHeight()
            + (tipPadY << 1);

    public EmojiGridPage(MainCanvas mainCanvas, IntActionListener listener) {
        super(mainCanvas);
        parentPage = listener;
        emojiCount = EmotionCache.getInstance().getEmotionCount();
        cellWidth = EmotionCache.getInstance().getFrameWidth()
                + (cellPadX << 1);
        // the vertical padding also uses the horizontal padding value
        cellHeight = EmotionCache.getInstance().getFrameHeight()
                + (cellPadX << 1);

        headerLabel = new LogoTitleBar("添加表情");
        headerLabel.setX(0);
        headerLabel.setY(0);
        headerLabel.setWidth(AppConfig.screenWidth);

        gridLeft = 0;
        gridTop = headerLabel.getHeight();
        gridWidth = AppConfig.screenWidth;
        gridHeight = (AppConfig.screenHeight - headerLabel.getHeight())
                - AppConfig.softKeyBarHeight;
        // Worked example: a 240-pixel screen with 20-pixel frames gives cells 24 wide and 10
        // columns. With 95 emoticons there are 9 full rows plus one partial row, so totalRows is
        // 10. If 8 rows fit, pageCount is 2 and itemsPerPage is 80.
        columns = gridWidth / cellWidth;
        totalRows = emojiCount / columns + (emojiCount % columns != 0 ? 1 : 0);
        rowsPerPage = gridHeight / cellHeight;
        pageCount = totalRows / rowsPerPage
                + (totalRows % rowsPerPage != 0 ? 1 : 0);
        itemsPerPage = rowsPerPage * columns;
        // visibleCount is capped at the total, so a single short page does not index past the
        // cache.
        visibleCount = itemsPerPage;
        if (visibleCount > emojiCount) {
            visibleCount = emojiCount;
        }
        pageStart = itemsPerPage * pageIndex;
        // The grid width shrinks to whole cells plus one pixel for the closing line, and the grid
        // is then centered horizontally.
        gridWidth = columns * cellWidth + 1;
        gridLeft = (AppConfig.screenWidth - gridWidth) / 2;
        // Vertical centering uses the full available height, so it must run before the next line
        // overwrites gridHeight with the whole-row height.
        gridTop = headerLabel.getHeight()
                + (gridHeight - rowsPerPage * cellHeight) / 2;
        gridHeight = rowsPerPage * cellHeight + 1;
    }

    public final void paint(Graphics g) {
        g.setColor(ThemeColors.getInstance().colorEmojiPageFill);
        g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

        headerLabel.paint(g);

        g.setColor(ThemeColors.getInstance().colorEmojiGridFill);
        g.fillRect(gridLeft - 1, gridTop - 1, gridWidth + 2, gridHeight + 2);
        g.setColor(ThemeColors.getInstance().colorEmojiGridLine);

        // rowsPerPage + 1 horizontal lines and columns + 1 vertical lines bound every cell,
        // including empty cells on a short last page.
        for (int i = 0; i <= rowsPerPage; i++) {
            int x = gridLeft;
            int y = gridTop + i * cellHeight;
            g.drawLine(x, y, x + gridWidth - 1, y);
        }

        for (int i = 0; i <= columns; i++) {
            int x = gridLeft + i * cellWidth;
            int y = gridTop;
            g.drawLine(x, y, x, y + gridHeight - 1);
        }

        int focusX = 0;
        int focusY = 0;
        for (int i = 0; i < visibleCount; i++) {
            int x = (i % columns) * cellWidth + gridLeft;
            int y = (i / columns) * cellHeight + gridTop;
            EmotionCache.getInstance().getEmotion(i + pageStart).offsetX = x;
            EmotionCache.getInstance().getEmotion(i + pageStart).offsetY = y;
            // The focused cell gets a two-pixel frame drawn as two nested rectangles.
            if (selectedIndex == (i + pageStart)) {
                focusX = x;
                focusY = y;
                g.setColor(ThemeColors.getInstance().colorEmojiFocus);
                g.drawRect(x, y, cellWidth, cellHeight);
                g.drawRect(x + 1, y + 1, cellWidth - 2, cellHeight - 2);
            }

            g.drawImage(
                    EmotionCache.getInstance().getEmotion(i + pageStart).image,
                    x + cellPadX, y + cellPadY, Graphics.TOP
                            | Graphics.LEFT);
        }

        int anchorY = focusY;
        int anchorX = focusX;
        String label = Labels.emotionCodes[selectedIndex];
        // The first and last characters of the code are dropped before display.
        label = label.substring(1, label.length() - 1);

        int width = g.getFont().stringWidth(label) + (tipPadX << 1);
        int tipX;
        // The tooltip sits to the right of the focused cell and is pulled left when it would run
        // past the grid's right edge.
        if ((tipX = anchorX + cellWidth) + width > gridWidth + gridLeft) {
            tipX = gridWidth + gridLeft - width;
        }

        int tipY;
        // The tooltip sits above the focused cell unless that would cross the grid top, in which
        // case it drops below the cell. For a focus in the top row, tipY becomes gridTop +
        // cellHeight.
        if ((tipY = anchorY - tipHeight) < gridTop) {
            anchorY += cellHeight;
            tipY = anchorY;
        }

        g.setColor(ThemeColors.getInstance().colorEmojiTipFill);
        g.fillRect(tipX, tipY, width, tipHeight);
        g.setColor(ThemeColors.getInstance().colorEmojiTipBorder);
        g.drawRect(tipX, tipY, width, tipHeight);
        g.setColor(ThemeColors.getInstance().colorEmojiTipText);
        g.drawString(label, tipX + tipPadX, tipY + tipPadY, Graphics.TOP
                | Graphics.LEFT);

        label = null;
        boolean showHint = false;
        // With several pages the soft key bar shows a position such as "(2/3页)". With one page no
        // text is passed and the hint flag is set instead.
        if (pageCount > 1) {
            StringBuffer stringbuffer;
            (stringbuffer = new StringBuffer("(")).append(pageIndex + 1)
                    .append("/").append(pageCount).append("页)");
            label = stringbuffer.toString();
        } else {
            showHint = true;
        }

        ScreenPainter.drawSoftKeyBarFull(g, "确定", "返回", label, host.unreadHint, showHint
        );
    }

    public final void handleKey(int keyCode) {
        switch (ScreenPainter.mapKeyCode(keyCode)) {
            default:
                break;

            case 6:
                // After the overlay closes, a listener that is an EmotionInputScreen is made the
                // current displayable again.
                host.closeOverlay();
                if (parentPage instanceof EmotionInputScreen) {
                    WeiboMIDlet.display
                            .setCurrent((EmotionInputScreen) parentPage);
                }
                break;

            case 1:
                // Moving up one row is refused when it would go below index 0. The page steps back
                // once the selection falls before the current page's first index.
                if (selectedIndex - columns >= 0) {
                    selectedIndex = selectedIndex - columns;
                }
                if (pageIndex > 0 && selectedIndex < pageStart) {
                    pageIndex--;
                }
                break;

            case 3:
                if (selectedIndex - 1 >= 0) {
                    selectedIndex--;
                }
                if (pageIndex > 0 && selectedIndex < pageStart) {
                    pageIndex--;
                }
                break;

            case 4:
                if ((selectedIndex + 1) < emojiCount) {
                    selectedIndex++;
                }
                // Moving past the current page's last visible index turns the page. With 80 per
                // page, moving from 79 to 80 gives 80 >= 80 + 0, so pageIndex becomes 1.
                if (pageIndex < pageCount - 1
                        && selectedIndex >= visibleCount + itemsPerPage
                                * pageIndex) {
                    pageIndex++;
                }
                break;

            case 2:
                // Moving down from the last row clamps the selection to the final emoticon instead
                // of wrapping.
                if ((selectedIndex + columns) < emojiCount) {
                    selectedIndex += columns;
                } else {
                    selectedIndex = emojiCount - 1;
                }
                if (pageIndex < pageCount - 1
                        && selectedIndex >= visibleCount + itemsPerPage
                                * pageIndex) {
                    pageIndex++;
                }
                break;

            case 7:
            case 5:
                commitSelection();
                break;
        }
        // Every key path refreshes the page window. The last page shows the remainder, e.g. 95 −
        // 80 = 15, and any other page shows a full itemsPerPage.
        if (pageIndex == pageCount - 1) {
            visibleCount = emojiCount - (pageCount - 1) * itemsPerPage;
        } else if (pageIndex >= 0
                && pageIndex < pageCount - 1) {
            visibleCount = itemsPerPage;
        }
        pageStart = itemsPerPage * pageIndex;
        MainCanvas.repaintCanvas();
    }

    public final void handlePointerDrag(int x, int y) {
        // Touches on the header or soft key bar are ignored. Otherwise the first stored cell
        // containing the point becomes selected without being committed.
        if (y <= headerLabel.getHeight()
                || y >= AppConfig.screenHeight
                        - AppConfig.softKeyBarHeight) {
            return;
        }
        for (int i = 0; i < visibleCount; i++) {
            ImageEntry emotion = EmotionCache.getInstance().getEmotion(
                    i + pageStart);
            // Bounds are inclusive, so a point on a shared border matches the earlier cell.
            if (x >= emotion.offsetX
                    && x <= emotion.offsetX + cellWidth
                    && y >= emotion.offsetY
                    && y <= emotion.offsetY + cellHeight) {
                selectedIndex = i + pageStart;
                MainCanvas.repaintCanvas();
                break;
            }
        }
    }

    public final void handlePointerDown(int x, int y) {
        if (y > AppConfig.screenHeight
                - AppConfig.softKeyBarHeight) {
            // In the soft key bar, the left key width maps to keyCodes[1] and the right key width
            // to keyCodes[2]; the middle does nothing.
            if (x < softMenu.getSoftKeyWidth()) {
                handleKey(AppConfig.keyCodes[1]);
            } else if (x > AppConfig.screenWidth
                    - softMenu.getSoftKeyWidth()) {
                handleKey(AppConfig.keyCodes[2]);
            }
        } else if (y > headerLabel.getHeight()
                && y < AppConfig.screenHeight
                        - AppConfig.softKeyBarHeight) {
            int i;
            // A tap on a cell selects and commits it at once, unlike a drag.
            for (i = 0; i < visibleCount; i++) {
                ImageEntry emotion = EmotionCache.getInstance().getEmotion(
                        i + pageStart);
                if (x < emotion.offsetX || x > emotion.offsetX + cellWidth
                        || y < emotion.offsetY
                        || y > emotion.offsetY + cellHeight) {
                    continue;
                }
                selectedIndex = i + pageStart;
                commitSelection();
                break;
            }
        }
    }

    public final void handleWheel(int deltaY) {
        // Wheel moves of 12 or less are ignored. A negative delta goes to the next page and a
        // positive one to the previous page. On a page change, the selection jumps to the new
        // page's first emoticon.
        if (Math.abs(deltaY) > 12) {
            boolean pageChanged = false;
            if (deltaY < 0) {
                if (pageIndex < pageCount - 1) {
                    pageChanged = true;
                    pageIndex++;
                }
            } else if (pageIndex > 0) {
                pageChanged = true;
                pageIndex--;
            }
            if (pageChanged) {
                if (pageIndex == pageCount - 1) {
                    visibleCount = emojiCount - (pageCount - 1) * itemsPerPage;
                } else if (pageIndex >= 0
                        && pageIndex < pageCount - 1) {
                    visibleCount = itemsPerPage;
                }
                pageStart = itemsPerPage * pageIndex;
                selectedIndex = pageStart;
            }
        }
    }

    private void commitSelection() {
        parentPage.onAction(selectedIndex);
    }
}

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

    private int tipHeight = AppConfig.font.getHeight()
            + (tipPadY << 1);

    public EmojiGridPage(MainCanvas mainCanvas, IntActionListener imagelistener) {
        super(mainCanvas);
        parentPage = imagelistener;
        byte byte0 = 0;
        emojiCount = EmotionCache.getInstance().getEmotionCount();
        cellWidth = EmotionCache.getInstance().getFrameWidth()
                + (cellPadX << 1);
        // the vertical padding also uses the horizontal padding value
        cellHeight = EmotionCache.getInstance().getFrameHeight()
                + (cellPadX << 1);

        headerLabel = new LogoTitleBar("添加表情");
        headerLabel.setX(byte0);
        headerLabel.setY(byte0);
        headerLabel.setWidth(AppConfig.screenWidth);

        gridLeft = 0;
        gridTop = headerLabel.getHeight();
        gridWidth = AppConfig.screenWidth;
        gridHeight = (AppConfig.screenHeight - headerLabel.getHeight())
                - AppConfig.softKeyHeight;
        columns = gridWidth / cellWidth;
        totalRows = emojiCount / columns + (emojiCount % columns != 0 ? 1 : 0);
        rowsPerPage = gridHeight / cellHeight;
        pageCount = totalRows / rowsPerPage
                + (totalRows % rowsPerPage != 0 ? 1 : 0);
        itemsPerPage = rowsPerPage * columns;
        visibleCount = itemsPerPage;
        if (visibleCount > emojiCount) {
            visibleCount = emojiCount;
        }
        pageStart = itemsPerPage * pageIndex;
        gridWidth = columns * cellWidth + 1;
        gridLeft = (AppConfig.screenWidth - gridWidth) / 2;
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

        for (int i = 0; i <= rowsPerPage; i++) {
            int x1 = gridLeft;
            int y1 = gridTop + i * cellHeight;
            g.drawLine(x1, y1, x1 + gridWidth - 1, y1);
        }

        for (int i = 0; i <= columns; i++) {
            int x1 = gridLeft + i * cellWidth;
            int y1 = gridTop;
            g.drawLine(x1, y1, x1, y1 + gridHeight - 1);
        }

        int focusX = 0;
        int focusY = 0;
        for (int i = 0; i < visibleCount; i++) {
            int x1 = (i % columns) * cellWidth + gridLeft;
            int y1 = (i / columns) * cellHeight + gridTop;
            EmotionCache.getInstance().getEmotion(i + pageStart).offsetX = x1;
            EmotionCache.getInstance().getEmotion(i + pageStart).offsetY = y1;
            if (selectedIndex == (i + pageStart)) {
                focusX = x1;
                focusY = y1;
                g.setColor(ThemeColors.getInstance().colorEmojiFocus);
                g.drawRect(x1, y1, cellWidth, cellHeight);
                g.drawRect(x1 + 1, y1 + 1, cellWidth - 2, cellHeight - 2);
            }

            g.drawImage(
                    EmotionCache.getInstance().getEmotion(i + pageStart).image,
                    x1 + cellPadX, y1 + cellPadY, Graphics.TOP
                            | Graphics.LEFT);
        }

        int anchorY = focusY;
        int anchorX = focusX;
        String obj = Labels.emotionCodes[selectedIndex];
        obj = obj.substring(1, obj.length() - 1);

        int width = g.getFont().stringWidth(obj) + (tipPadX << 1);
        int x2;
        if ((x2 = anchorX + cellWidth) + width > gridWidth + gridLeft) {
            x2 = gridWidth + gridLeft - width;
        }

        int y2;
        if ((y2 = anchorY - tipHeight) < gridTop) {
            anchorY += cellHeight;
            y2 = anchorY;
        }

        g.setColor(ThemeColors.getInstance().colorEmojiTipFill);
        g.fillRect(x2, y2, width, tipHeight);
        g.setColor(ThemeColors.getInstance().colorEmojiTipBorder);
        g.drawRect(x2, y2, width, tipHeight);
        g.setColor(ThemeColors.getInstance().colorEmojiTipText);
        g.drawString(obj, x2 + tipPadX, y2 + tipPadY, Graphics.TOP
                | Graphics.LEFT);

        obj = null;
        boolean flag = false;
        if (pageCount > 1) {
            StringBuffer stringbuffer;
            (stringbuffer = new StringBuffer("(")).append(pageIndex + 1)
                    .append("/").append(pageCount).append("页)");
            obj = stringbuffer.toString();
        } else {
            flag = true;
        }

        ScreenPainter.drawSoftKeyBarFull(g, "确定", "返回", obj, host.hintMessage, flag
        );
    }

    public final void handleKey(int i) {
        switch (ScreenPainter.mapKeyCode(i)) {
            default:
                break;

            case 6:
                host.closeOverlay();
                if (parentPage instanceof EmotionInputScreen) {
                    WeiboMIDlet.display
                            .setCurrent((EmotionInputScreen) parentPage);
                }
                break;

            case 1:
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
                if (pageIndex < pageCount - 1
                        && selectedIndex >= visibleCount + itemsPerPage
                                * pageIndex) {
                    pageIndex++;
                }
                break;

            case 2:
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
        if (y <= headerLabel.getHeight()
                || y >= AppConfig.screenHeight
                        - AppConfig.softKeyHeight) {
            return;
        }
        for (int i = 0; i < visibleCount; i++) {
            ImageEntry emotion = EmotionCache.getInstance().getEmotion(
                    i + pageStart);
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
                - AppConfig.softKeyHeight) {
            if (x < softMenu.getSoftKeyWidth()) {
                handleKey(AppConfig.keys[1]);
            } else if (x > AppConfig.screenWidth
                    - softMenu.getSoftKeyWidth()) {
                handleKey(AppConfig.keys[2]);
            }
        } else if (y > headerLabel.getHeight()
                && y < AppConfig.screenHeight
                        - AppConfig.softKeyHeight) {
            int i;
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

    public final void handleWheel(int i) {
        if (Math.abs(i) > 12) {
            boolean flag = false;
            if (i < 0) {
                if (pageIndex < pageCount - 1) {
                    flag = true;
                    pageIndex++;
                }
            } else if (pageIndex > 0) {
                flag = true;
                pageIndex--;
            }
            if (flag) {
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

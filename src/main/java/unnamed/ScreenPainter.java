/*
 * Static helpers for a MIDP canvas UI: they paint the soft-key bar, the loading and wait dialogs,
 * message boxes and a spinner onto a Graphics, and they provide text wrapping and truncation,
 * tokenizing of post text, image scaling, key mapping and time formatting. Screen sizes come from
 * AppConfig and colours from ThemeColors. The message painters tile Globals.bg, wrap the text with
 * wrapText and then draw a two-layer rounded box placed two thirds of the way down the free
 * height. Two static fields keep state between calls. spinnerFrame advances on every drawSpinner
 * call, so repeated repaints rotate the dots, and tipText is set by nextTip and read by
 * drawWaitDialog. Both dialog painters sleep 80 ms per call.
 */
package unnamed;

import com.sina.weibo.MainCanvas;
import com.sina.weibo.WeiboMIDlet;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class ScreenPainter {
	/**
	 * Index of the dot painted in the start colour. drawSpinner advances it modulo 12 on every
	 * call, so each repaint moves the highlight one dot round the circle.
	 */
	private static int spinnerFrame = 0;
	/**
	 * Current tip, set by nextTip and wrapped by drawWaitDialog. It is null until nextTip picks
	 * one, and wrapText turns null into a single empty line.
	 */
	private static String tipText = null;
	/**
	 * 平铺绘制背景图片
	 */
	public static void tileBackground(Graphics g, int x, int y, int w, int h) {
		// Steps by the tile size, so Globals.bg must have positive width and height. The last row
		// and column may run past w and h: w=240 with 50-pixel tiles draws at 0, 50, …, 200 and
		// covers 250 pixels unless the clip cuts it.
		for (int row = 0; row < h; row += Globals.bg.getHeight()) {
			for (int col = 0; col < w; col += Globals.bg.getWidth()) {
				g.drawImage(Globals.bg, x + col, y + row, Graphics.TOP
						| Graphics.LEFT);
			}
		}
	}
	
	/**
	 * 绘制屏幕底部的功能键栏
	 * 
	 * @param g
	 *            Graphics 图形对象
	 * @param leftSoftKey
	 *            String 左功能键
	 * @param rightSoftKey
	 *            String 右功能键
	 * @param title
	 *            String 未使用
	 */
	public static void drawSoftKeyBar(Graphics g, String leftSoftKey,
			String rightSoftKey, String title) {
		// Passes null for both the title and the nav name, so only the two soft keys are drawn.
		drawSoftKeyBarFull(g, leftSoftKey, rightSoftKey, null, null, false);
	}

	public static void drawSoftKeyBarFull(Graphics g, String leftSoftKey,
			String rightSoftKey, String title, String navName, boolean hasGoRight) {
		// Resets the clip to the whole screen, which also widens any narrower clip a caller set
		// before calling in.
		g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		g.setColor(ThemeColors.getInstance().colorCharcoal);
		g.fillRect(0, AppConfig.screenHeight - AppConfig.softKeyBarHeight, AppConfig.screenWidth, AppConfig.softKeyBarHeight);
		g.setColor(ThemeColors.getInstance().colorGrayMid);
		g.setFont(AppConfig.font);
		// Each label's top is screenHeight - (barHeight + fontHeight)/2, which centres it in the
		// bar. With height 320, bar 30 and font 16 the top is 297, so the text spans 297–313
		// inside the bar's 290–320.
		int center = AppConfig.softKeyBarHeight;
		if (leftSoftKey != null)
			g.drawString(leftSoftKey, AppConfig.margin, AppConfig.screenHeight
					- (center + AppConfig.font.getHeight()) / 2, Graphics.TOP
					| Graphics.LEFT);
		// Right-aligned by subtracting the label's measured width and the margin from the screen
		// width.
		if (rightSoftKey != null)
			g.drawString(rightSoftKey, AppConfig.screenWidth
					- AppConfig.font.stringWidth(rightSoftKey) - AppConfig.margin, AppConfig.screenHeight
					- (center + AppConfig.font.getHeight()) / 2, Graphics.TOP
					| Graphics.LEFT);
		if (title != null)
			g.drawString(title, (AppConfig.screenWidth - AppConfig.font.stringWidth(title)) / 2,
					AppConfig.screenHeight - (center + AppConfig.font.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		// The nav name shares the centre slot with the title. It is drawn only when no title is
		// given and hasGoRight is true.
		if (navName != null && title == null && hasGoRight)
			g.drawString(navName, (AppConfig.screenWidth - AppConfig.font.stringWidth(navName))
					/ 2, AppConfig.screenHeight - (center + AppConfig.font.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 连接至指定的URL
	 * 
	 * @param url
	 *            String 网址
	 */
	public static void openUrl(String url) {
		try {
			// platformRequest returns whether the MIDlet must exit before the request can be
			// handled, and that flag is stored for MainCanvas. Any exception is dropped and leaves
			// the flag unchanged.
			MainCanvas.exitPrompt = ((MIDlet) WeiboMIDlet.instance).platformRequest(url);
		} catch (Exception e) {
		}
	}

	public static void nextTip() {
		String[] tips=null;
		// Picks the touch-screen tip list when pointer events are supported, and the key tip list
		// otherwise.
		if(MainCanvas.supportsPointerEvents())
			tips=Tips.pointerTips;
		else
			tips=Tips.keyTips;
			
		// Each call shows the next tip and persists the advanced Globals.tipIndex through
		// HotWordList.saveConfig. Once all tips have been shown it sets
		// MainCanvas.skipSoftKeyInit, which switches drawWaitDialog to its plain waiting title;
		// tipText keeps the last tip.
		if (Globals.tipIndex < tips.length) {
			tipText = tips[Globals.tipIndex++];
			HotWordList.saveConfig();
		} else {
			MainCanvas.skipSoftKeyInit = true;
		}
	}
	
	public static void drawLoadingDialog(Graphics g,int animIndex,String tag,String navName)
	{
		// This clip lasts only until drawSoftKeyBarFull resets it to the full screen, so the tag,
		// dots and spinner below are not limited to the bar.
		g.setClip(0, AppConfig.screenHeight-AppConfig.softKeyBarHeight, AppConfig.screenWidth,  AppConfig.softKeyBarHeight);
		ScreenPainter.drawSoftKeyBar(g,null, navName, null);
		g.setFont(AppConfig.font);
		// The tag sits at x=10 in the bar with one '.' per animIndex after it, so a caller cycling
		// animIndex gets a growing dot trail.
		g.drawString(tag, 10, AppConfig.screenHeight
				- (AppConfig.softKeyBarHeight + AppConfig.font.getHeight()) / 2,
				Graphics.TOP | Graphics.LEFT);
		int x = 10 + g.getFont().stringWidth(tag);
		for (int i = 0; i < animIndex; i++) {
			g.drawChar('.', x, AppConfig.screenHeight
					- (AppConfig.softKeyBarHeight + AppConfig.font.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
			x += g.getFont().charWidth('.');
		}
		// Draws a 48×48 spinner centred horizontally, with its top at two fifths of the screen
		// height.
		drawSpinner(g, AppConfig.screenWidth / 2 - 24, AppConfig.screenHeight * 2 / 5, 48, 48);
		try {
			// Blocks the calling thread for 80 ms per call. An interrupt only prints its stack
			// trace and the method returns normally.
			Thread.sleep(80);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 绘制一个等待对话框
	 * 
	 * @param g
	 *            Graphics 图形对象
	 * @param dotCount
	 *            int 跟在等待文字后的附加字符个数
	 */
	public static void drawWaitDialog(Graphics g, int dotCount, String tag,
			String navName) {
		// The box spans x=30 to screenWidth-30, inside a 2-pixel frame.
		int w = AppConfig.screenWidth - 60;
		g.setClip(0, AppConfig.screenHeight - AppConfig.softKeyBarHeight, AppConfig.screenWidth,
				AppConfig.softKeyBarHeight);
		drawSoftKeyBar(g, null, navName, null);
		g.setFont(AppConfig.font);
		g.drawString(tag, 10, AppConfig.screenHeight
				- (AppConfig.softKeyBarHeight + AppConfig.font.getHeight()) / 2,
				Graphics.TOP | Graphics.LEFT);
		int x = 10 + g.getFont().stringWidth(tag);
		for (int j = 0; j < dotCount; j++) {
			g.drawChar('.', x, AppConfig.screenHeight
					- (AppConfig.softKeyBarHeight + AppConfig.font.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
			x += g.getFont().charWidth('.');
		}

		String[] tipLines = null;
		String[] titleLines = null;
		// While tips remain, the box shows a fixed heading plus the wrapped current tip. After
		// they run out it shows only a fixed waiting title followed by dots.
		if (!MainCanvas.skipSoftKeyInit) {
			tipLines = ScreenPainter.wrapText(tipText, AppConfig.screenWidth - 80, AppConfig.font);
			String s = "快捷键说明";
			titleLines = ScreenPainter.wrapText(s, AppConfig.screenWidth - 80, AppConfig.font);
		} else {
			titleLines = ScreenPainter.wrapText("请稍候", AppConfig.screenWidth - 80, AppConfig.font);
		}
		// Box height is ICON_SIZE + lines*lineHeight + 34. With screenHeight 320, ICON_SIZE 32,
		// lineHeight 20, one title line and two tip lines, the content is 60, the box 126 and boxY
		// = (320-126)*2/3 = 129.
		int lines = (tipLines == null ? 0 : tipLines.length) + titleLines.length;
		int contentHeight = lines * AppConfig.lineHeight;
		int iconAndContentHeight = Globals.ICON_SIZE + contentHeight + 30 + 4;
		int boxY = ((AppConfig.screenHeight - iconAndContentHeight) * 2 / 3);
		g.setColor(ThemeColors.getInstance().colorWhiteHalf);
		// The outer rect and an inner one inset by 2 pixels form the frame.
		g.fillRoundRect(30, boxY, w, iconAndContentHeight, 8, 8);
		g.setColor(ThemeColors.getInstance().colorSteel);
		g.fillRoundRect(32, boxY + 2, w - 4, iconAndContentHeight - 4, 8, 8);
		// The spinner is centred horizontally, 8 pixels below the box top.
		drawSpinner(g, (AppConfig.screenWidth - Globals.ICON_SIZE) / 2, boxY + 2 + 6, Globals.ICON_SIZE, Globals.ICON_SIZE);

		// The text panel starts 6 pixels below the spinner and is inset 8 pixels from the box on
		// each side (x=38, width screenWidth-76). Its height leaves 6 pixels of padding above and
		// below the lines.
		int textBgY = boxY + 2 + 12 + Globals.ICON_SIZE;
		int textBgW = AppConfig.screenWidth - 76;
		int textBgH = contentHeight + 12;
		g.setColor(ThemeColors.getInstance().colorWhiteDim);
		g.fillRoundRect(38, textBgY, textBgW, textBgH, 8, 8);

		g.setFont(AppConfig.font);
		if (!MainCanvas.skipSoftKeyInit)
			g.setColor(ThemeColors.getInstance().colorNavy);
		else
			g.setColor(ThemeColors.getInstance().colorWaitText);
			
		// wrapText always returns an array, so this always adds the 6-pixel top padding.
		int textY = textBgY + (titleLines == null ? 0 : 6);
		for (int p = 0; p < titleLines.length; p++) {
			g.drawString(titleLines[p], (AppConfig.screenWidth - g.getFont().stringWidth(
					titleLines[p]))
					/ 2, textY + p * AppConfig.lineHeight, Graphics.TOP | Graphics.LEFT);
			if (MainCanvas.skipSoftKeyInit) {
				// Dots start at the right edge of the centred title, (screenWidth + titleWidth)/2,
				// with one dot per dotCount.
				int dotX = (AppConfig.screenWidth + g.getFont().stringWidth(
						titleLines[p]))
						/ 2;
				for (int j = 0; j < dotCount; j++) {
					g.drawChar('.',dotX,
							textY + p * AppConfig.lineHeight, Graphics.TOP
									| Graphics.LEFT);
					dotX += g.getFont().charWidth('.');
				}
			}
		}
		g.setColor(ThemeColors.getInstance().colorWaitText);
		// Tips begin one line height below the first title line.
		textY = textY + AppConfig.lineHeight;
		if (tipLines != null) {
			for (int j = 0; j < tipLines.length; j++) {
				g.drawString(tipLines[j], (AppConfig.screenWidth - g.getFont()
						.stringWidth(tipLines[j])) / 2, textY + j * AppConfig.lineHeight,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		try {
			Thread.sleep(80);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	public final static void drawMessageBox(Graphics g, String msg) {
		// Uses a full-screen clip, and the background is tiled over everything above the soft-key
		// bar.
		g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		ScreenPainter.tileBackground(g, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight
				- AppConfig.softKeyBarHeight);
		String[] msgLines = ScreenPainter.wrapText(msg, AppConfig.screenWidth - 80, AppConfig.font);
		int lines = msgLines.length;
		int contentHeight = lines * AppConfig.lineHeight;
		int boxHeight = contentHeight + 20;
		// The box is at least 100 pixels tall, and the text is centred in it vertically. Two
		// 20-pixel lines give 60, which is raised to 100, so the text starts (100-40)/2 = 30
		// pixels down.
		if (boxHeight < 100)
			boxHeight = 100;
		// Places the box two thirds of the way down the space left over by its height.
		int boxY = ((AppConfig.screenHeight - boxHeight) * 2 / 3);
		int bw = AppConfig.screenWidth - 60;
		g.setColor(ThemeColors.getInstance().colorWhiteHalf);
		g.fillRoundRect(30, boxY, bw, boxHeight, 8, 8);
		g.setColor(ThemeColors.getInstance().colorSteel);
		g.fillRoundRect(32, boxY + 2, bw - 4, boxHeight - 4, 8, 8);
		int textStartY = (boxHeight - contentHeight) / 2;
		int y = boxY + textStartY;
		g.setColor(ThemeColors.getInstance().colorMessageText);
		for (int j = 0; j < msgLines.length; j++) {
			g.drawString(msgLines[j], (AppConfig.screenWidth - g.getFont().stringWidth(
					msgLines[j]))
					/ 2, y, Graphics.TOP | Graphics.LEFT);
			y = y + AppConfig.lineHeight;
		}
	}
	
	public final static void drawPanelMessage(Graphics g, String msg) {
		g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		// 背景
		ScreenPainter.tileBackground(g, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight
				- AppConfig.softKeyBarHeight);
		int padding=10;
		int w = AppConfig.screenWidth - 40;
		// The box is screenWidth-40 wide and centred. Text wraps 20 pixels narrower and is
		// left-aligned 10 pixels in: screenWidth 240 gives a 200-pixel box at x=20, with text at
		// x=30 wrapped to 180.
		String[] msgLines = ScreenPainter.wrapText(msg, w - 20, AppConfig.font);
		int contentHeight = msgLines.length * AppConfig.lineHeight;
		int dh = contentHeight + 20;
		// When the box is raised to its 100-pixel minimum, padding becomes half the spare height
		// so the block is centred vertically. Three 20-pixel lines give padding (100-60)/2 = 20.
		if (dh < 100){
			dh = 100;
			int spare=100-contentHeight;
			padding=spare/2;
		}
		
		int l = (AppConfig.screenWidth - w) / 2;
		int t = (AppConfig.screenHeight - dh) * 2 / 3;
		g.setColor(ThemeColors.getInstance().colorWhiteHalf);
		g.fillRoundRect(l, t, w, dh, 8, 8);
		g.setColor(ThemeColors.getInstance().colorSteel);
		g.fillRoundRect(l + 2, t + 2, w - 4, dh - 4, 8, 8);
		int y = t+padding;
		l=l+10;
		g.setColor(ThemeColors.getInstance().colorMessageText);
		for (int j = 0; j < msgLines.length; j++) {
			g.drawString(msgLines[j], l, y, Graphics.TOP | Graphics.LEFT);
			y = y + AppConfig.lineHeight;
		}
	}
	
	public final static void drawPopupMessage(Graphics g, String msg) {
		g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		ScreenPainter.tileBackground(g, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight
				- AppConfig.softKeyBarHeight);
		int w = AppConfig.screenWidth - 40;
		// Wraps to the inner rect width (box minus 4). Lines are centred horizontally and the
		// block is centred vertically in a box at least 100 pixels tall.
		String[] msgLines = ScreenPainter.wrapText(msg, w - 4, AppConfig.font);
		int c = msgLines.length * AppConfig.lineHeight;
		int dh = 20 + c;
		if (dh < 100)
			dh = 100;
		int t = (AppConfig.screenHeight - dh) * 2 / 3;
		g.setColor(ThemeColors.getInstance().colorWhiteHalf);
		g.fillRoundRect(20, t, w, dh, 8, 8);
		g.setColor(ThemeColors.getInstance().colorSteel);
		g.fillRoundRect(22, t + 2, w - 4, dh - 4, 8, 8);
		int y = t + (dh - msgLines.length * AppConfig.lineHeight) / 2;
		g.setColor(ThemeColors.getInstance().colorMessageText);
		for (int j = 0; j < msgLines.length; j++) {
			g.drawString(msgLines[j], (AppConfig.screenWidth - g.getFont().stringWidth(
					msgLines[j])) / 2, y, Graphics.TOP | Graphics.LEFT);
			y = y + AppConfig.lineHeight;
		}
	}
	
	/**
	 * 绘制一个带说明文字的矩形
	 * 
	 * @param g
	 *            Graphics 图形对象
	 * @param x
	 *            int 左上角点的X轴坐标
	 * @param y
	 *            int 左上角点的Y轴坐标
	 * @param w
	 *            int 矩形的绘制宽度
	 * @param h
	 *            int 矩形的绘制高度
	 * @param usage
	 *            String 矩形中要显示的用法说明
	 */
	public static void drawLabeledRect(Graphics g, int x, int y, int w, int h,
			String usage) {
		g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		ScreenPainter.tileBackground(g, 0, 0, AppConfig.screenWidth, AppConfig.screenHeight
				- AppConfig.softKeyBarHeight);
		// The usage text wraps to w-80 and each line is centred horizontally within the rect.
		String[] usageLines = ScreenPainter.wrapText(usage, w - 80, AppConfig.font);
		g.setColor(ThemeColors.getInstance().colorBackground);
		g.fillRect(x, y, w, h);
		// The first line is centred vertically as if the text were one line, and further lines
		// continue downward from there.
		int y2 = y + (h - AppConfig.font.getHeight()) / 2;
		g.setColor(ThemeColors.getInstance().colorNone);
		for (int p = 0; p < usageLines.length; p++) {
			g.drawString(usageLines[p], x + (w - g.getFont().stringWidth(usageLines[p])) / 2,
					y2, Graphics.TOP | Graphics.LEFT);
			y2 += AppConfig.lineHeight;
		}
	}

	/**
	 * 将字符串按指定宽度截断成数组
	 * 
	 * @param s
	 *            String 要分行的字符串
	 * @param w
	 *            int 最大宽度
	 * @param pf
	 *            Font 使用的字体
	 * @return String[] 分行后的字符串数组
	 */
	public static String[] wrapText(String s, int w, Font pf) {
		String myReplace = "\n";
		String myFind = "\r\n";
		// null becomes the empty string, giving a single empty line.
		if (s == null) {
			s = "";
		} else {
			StringBuffer temp = new StringBuffer();
			int tempFind = 0;
			int findLength = myFind.length();
			// Turns every CRLF into LF, so each break is one character for measureLineBreak.
			while ((tempFind = s.indexOf(myFind)) != -1) {
				temp.append(s.substring(0, tempFind));
				temp.append(myReplace);
				s = s.substring(tempFind + findLength);
			}
			temp.append(s);
			s = temp.toString();
		}
		Vector v = new Vector();
		String rest = s;
		int i;
		// Each pass cuts one line at the index measureLineBreak returns. A return of 0 means the
		// rest fits and ends the loop.
		while ((i = measureLineBreak(rest, w, pf)) != 0) {
			String sub;
			// When the cut follows a newline, the newline is dropped from the line but still
			// consumed from rest.
			if (rest.charAt(i - 1) == '\n') {
				sub = rest.substring(0, i - 1);
			} else {
				sub = rest.substring(0, i);
			}
			v.addElement(sub);
			rest = rest.substring(i, rest.length());
		}
		// The remainder is always appended, so the result has at least one element, possibly
		// empty: "ab\n" yields "ab" and "".
		v.addElement(rest);
		String as[] = new String[v.size()];
		v.copyInto(as);
		return as;
	}

	/**
	 * 测量单行文字输出长度
	 * 
	 * @param text
	 *            String 要输出的字符串
	 * @param max
	 *            int 输出宽度的容许大小
	 * @param f
	 *            Font 输出字符串时使用的字体
	 * @return int 返回宽度大于容许范围的字符的位置
	 */
	private static int measureLineBreak(String text, int max, Font f) {
		// n holds the index of the last character that fit, and j holds the running width.
		int n = 0, j = 0;
		for (int i = 0; i < text.length(); i++) {
			// At a newline this returns i+1, since n is i-1 here or i is 0, so the cut falls just
			// after the newline.
			if (text.charAt(i) == '\n') {
				if (i == 0)
					return n + 1;
				else
					return n + 2;
			} else {
				j += f.charWidth(text.charAt(i));
				// On overflow this returns i, cutting before the overflowing character; at i=0 it
				// returns 1, so a single too-wide character still forms a line and wrapText always
				// progresses. With 10-pixel characters and max 25, "abcd" reaches 30 at i=2 and
				// returns 2, giving "ab".
				if (j > max)
					return n + 1;
				else
					n = i;
			}
		}
		// The whole text fits on one line.
		return 0;
	}

	/**
	 * 将字符串修剪至指定宽度（末尾显示...）
	 * 
	 * @param s
	 *            String 字符串
	 * @param w
	 *            int 修剪宽度
	 * @param pf
	 *            Font 字体
	 * @return String 修剪后的字符串
	 */
	public static String truncateText(String s, int w, Font pf) {
		StringBuffer result = new StringBuffer();
		String tag = "...";
		int tagWidth = pf.stringWidth(tag);
		int n = 0;
		char[] charArray = s.toCharArray();
		for (int p = 0; p < charArray.length; p++) {
			int charWidth = pf.charWidth(charArray[p]);
			// Room for "..." is reserved at every step. With w=50, "..." 15 wide and 10-pixel
			// characters, "abcde" becomes "abc...": the fourth character makes 30+15+10=55 ≥ 50. A
			// string whose every character passes is returned with no ellipsis.
			if (n + tagWidth + charWidth >= w) {
				result.append(tag);
				break;
			}
			result.append(charArray[p]);
			n += charWidth;
		}
		return result.toString();
	}

	/**
	 * 将字符串中的html编码字符替换成普通字符
	 */
	public static String unescapeHtml(String s) {
		// Replaces the two-character sequence backslash-n with a real newline.
		s = replaceAllOf(s, "\\n", "\n");
		s = replaceAllOf(s, "&gt;", ">");
		s = replaceAllOf(s, "&lt;", "<");
		s = replaceAllOf(s, "&apos;", "'");
		s = replaceAllOf(s, "&quot;", "\"");
		s = replaceAllOf(s, "&#039;", "'");
		// &amp; is decoded last so its output is not decoded again: "&amp;lt;" becomes "&lt;", not
		// "<".
		s = replaceAllOf(s, "&amp;", "&");
		return s;
	}

	public static byte mapKeyCode(int keyCode) {
		// The configured AppConfig.keyCodes entries are tested before the digit characters, and
		// the first match wins. Some results come from either a configured key or a digit, e.g.
		// '5' returns 7 like keyCodes[0]. Unmatched codes return 0.
		if (keyCode == AppConfig.keyCodes[0] || keyCode == '5')
			return 7;
		if (keyCode == AppConfig.keyCodes[1])
			return 5;
		if (keyCode == AppConfig.keyCodes[2])
			return 6;
		if (keyCode == AppConfig.keyCodes[3] || keyCode == '2')
			return 1;
		if (keyCode == AppConfig.keyCodes[4] || keyCode == '8')
			return 2;
		if (keyCode == AppConfig.keyCodes[5] || keyCode == '4')
			return 3;
		if (keyCode == AppConfig.keyCodes[6] || keyCode == '6')
			return 4;
		if (keyCode == '#')
			return 8;
		if (keyCode == '0')
			return 9;
		if (keyCode == '3')
			return 12;
		if (keyCode == '1')
			return 13;
		if (keyCode == '7')
			return 14;
		if (keyCode == '9')
			return 15;
		return 0;
	}

	
	/**
	 * 将图片等比缩放至宽度128
	 * 
	 * @param oldImg
	 *            Image 原图片
	 * @return Image 被压缩后的图片
	 */
	public static Image scaleImageTo128(Image oldImg) {
		int w = oldImg.getWidth();
		int h = oldImg.getHeight();
		int NW = 128;
		// Keeps the aspect ratio: 256×100 becomes 128×50.
		int NH = h * NW / w;
		Image newImage = Image.createImage(NW, NH);
		Graphics g = newImage.getGraphics();
		for (int j = 0; j < NH; j++)
			for (int i = 0; i < NW; i++) {
				// Nearest-neighbour scaling. A 1×1 clip at (i,j) and a draw shifted by i minus the
				// source column put source pixel (i*w/NW, j*h/NH) there: for a 256-wide source,
				// destination column 10 samples column 20, drawn at dx = -10.
				g.setClip(i, j, 1, 1);
				int dx = i - i * w / NW;
				int dy = j - j * h / NH;
				g.drawImage(oldImg, dx, dy, Graphics.LEFT | Graphics.TOP);
			}
		// Returns an immutable copy. The mutable canvas starts white, so transparent source pixels
		// come out white.
		return Image.createImage(newImage);
	}

	/**
	 * 将图片缩放至指定大小
	 * 
	 * @param oldImg
	 *            Image 原图片
	 * @param newWidth
	 *            新图片宽度
	 * @param newHeight
	 *            新图片高度
	 * @return Image 缩放后的图片
	 */
	public static Image scaleImage(Image oldImg, int newWidth, int newHeight) {
		int oldWidth = oldImg.getWidth();
		int oldHeight = oldImg.getHeight();
		Image newImage = Image.createImage(newWidth, newHeight);
		Graphics g = newImage.getGraphics();
		for (int j = 0; j < newHeight; j++)
			for (int i = 0; i < newWidth; i++) {
				g.setClip(i, j, 1, 1);
				// Same per-pixel sampling as scaleImageTo128, but to any size with no aspect ratio
				// kept.
				int dx = i - i * oldWidth / newWidth;
				int dy = j - j * oldHeight / newHeight;
				g.drawImage(oldImg, dx, dy, Graphics.LEFT | Graphics.TOP);
			}
		return Image.createImage(newImage);
	}
	
	public static String[] splitString(String s, String flag) {// 以flag为分隔符截断字符串s记录
		Vector r = new Vector();
		// flag must be non-empty, since an empty flag is always found at index 0 and s would never
		// shrink. Consecutive flags give empty entries ("a,,b" gives "a", "", "b"), and a string
		// with no flag gives one element.
		while (s.indexOf(flag) >= 0) {
			r.addElement(s.substring(0, s.indexOf(flag)));
			s = s.substring(s.indexOf(flag) + flag.length());
		}
		r.addElement(s);
		String[] temp = new String[r.size()];
		r.copyInto(temp);
		return temp;
	}
	
	public static int countWideChars(String s) {
		int num = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Counts the listed punctuation, CJK ideographs 0x4E00–0x9FAF, and full-width forms
			// FF01–FF5E except FF20.
			if (c == '\u3002' || c == '\u300a' || c == '\u300b' || c == '\u2014')
				num++;
			else {
				if (c != '\uff20') {
					if ((c >= 0x4e00 && c < 0x9fb0)
							|| (c >= 0xff01 && c <= 0xff5e))
						num++;
				}
			}
		}
		return num;
	}
	
	public static int computeDisplayWidth(String s) {
		int n = countWideChars(s);
		// Wide characters count one unit and all others half a unit, rounded up: "abc" plus one
		// wide character gives 1 + 3/2 + 1 = 3.
		int dw = n + (s.length() - n) / 2;
		if ((s.length() - n) % 2 == 1) {
			dw++;
		}
		return dw;
	}
	
	public static String replaceAllOf(String s, String flag, String newFlag) {
		StringBuffer r = new StringBuffer();
		// The empty-flag check stops an endless loop. Matches are replaced left to right without
		// overlap, and inserted text is not scanned again.
		while (flag.length() > 0 && s.indexOf(flag) >= 0) {
			int i = s.indexOf(flag);
			r.append(s.substring(0, i));
			r.append(newFlag);
			s = s.substring(i + flag.length());
		}
		r.append(s);
		return r.toString();
	}
	
	public static Image resampleImage(Image originalImage, int newWidth,
			int newHeight) {
		int oldWidth = originalImage.getWidth();
		int oldHeight = originalImage.getHeight();

		if (oldWidth == newWidth && oldHeight == newHeight) {
			// Returns the same instance when no scaling is needed.
			return originalImage;
		}

		// creates scaled image using rgb algorithm
		int[] oldPixels = new int[oldWidth];
		int[] newPixels = new int[newWidth * newHeight];

		// Ratios are 16.16 fixed point, and offsets start half a step in so each destination pixel
		// samples the source pixel under its centre. Scaling 100→50 wide gives xRatio 2.0 and
		// samples columns 1, 3, 5, …. Sizes must stay below 32768 or the shift overflows an int.
		int yRatio = (oldHeight << 16) / newHeight;
		int xRatio = (oldWidth << 16) / newWidth;
		int xOffset = xRatio / 2;
		int yOffset = yRatio / 2;
		int oldY;
		int oldX;

		for (int y = 0; y < newHeight; y++) {
			oldY = yOffset >> 16;
			// read original image row to array
			originalImage.getRGB(oldPixels, 0, oldWidth, 0, oldY, oldWidth, 1);

			for (int x = 0; x < newWidth; x++) {
				oldX = xOffset >> 16;

				// copy original pixel value to new image
				int destIndex = x + y * newWidth;
				if (destIndex >= 0 && destIndex < newPixels.length &&
						oldX < oldPixels.length) {
					newPixels[destIndex] = oldPixels[oldX];
				}
				xOffset += xRatio;
			}
			yOffset += yRatio;
			// Restarts the column accumulator for the next row.
			xOffset = xRatio / 2;
		}

		// Passing true keeps the alpha channel, so transparency survives.
		return Image.createRGBImage(newPixels, newWidth, newHeight, true);
	}

	/**
	 * 绘制风车状图标
	 * 
	 * @param g
	 *            Graphics 图形对象
	 * @param x
	 *            int 左上角的X轴坐标
	 * @param y
	 *            int 左上角的Y轴坐标
	 * @param w
	 *            int 绘制宽度
	 * @param h
	 *            int 绘制高度
	 */
	private static void drawSpinner(Graphics g, int x, int y, int w, int h) {
		spinnerFrame = (spinnerFrame + 1) % 12;
		// Dots are size/6 across, on a circle of radius size/3. left and top put a dot centred on
		// the middle of the square, which is centred horizontally in w with its top at y.
		int size = Math.min(w, h);
		int dot = size / 6;
		int halfDot = dot / 2;
		double radius = (double) (size / 3);
		int left = (size / 2 - halfDot) + x + (w - size) / 2;
		int top = (size / 2 - halfDot) + y;
		int fromColor = ThemeColors.getInstance().colorSpinnerStart;
		int toColor = ThemeColors.getInstance().colorPitch;
		int fromR = fromColor >> 16 & 0xff;
		int fromG = fromColor >> 8 & 0xff;
		int fromB = fromColor & 0xff;
		int toR = toColor >> 16 & 0xff;
		int toG = toColor >> 8 & 0xff;
		int toB = toColor & 0xff;
		// Uses integer steps per shade, so shade 11 reaches 11/12 of the way to colorPitch.
		int stepR = (toR - fromR) / 12;
		int stepG = (toG - fromG) / 12;
		int stepB = (toB - fromB) / 12;
		for (int n = 1; n <= 12; n++) {
			// Dot 3 sits at 0° (right), dot 12 at 90° (top) and dot 1 at 60°, so each higher n
			// moves 30° clockwise. dy is negated because screen y grows downward.
			int angle = ((360 + (n - 3) * -30) % 360);
			double rad = Math.toRadians(angle);
			int dx = (int) MathUtil.round(Math.cos(rad) * radius);
			int dy = -(int) MathUtil.round(Math.sin(rad) * radius);
			// The dot whose n equals spinnerFrame gets shade 0, the start colour, and dots further
			// clockwise fade toward colorPitch. With frame 4, dot 4 has shade 0, dot 5 shade 1 and
			// dot 3 shade 11.
			int shade = (12 + (n - spinnerFrame)) % 12;
			g.setColor(fromR + shade * stepR, fromG + shade * stepG, fromB + shade * stepB);
			g.fillRoundRect(left + dx, top + dy, dot, dot, dot, dot);
		}

	}
	
	public static boolean isPhoneNumber(String number) {
		// Only the length 11 and the leading '1' are checked; no other character is examined.
		if (number.length() != 11) {
			return false;
		}
		if (number.indexOf("1") != 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * 扫描文本并生成TextToken对象
	 * 
	 * @param text
	 */
	public static void parseRichText(String text, Vector v) {
		// A state machine that appends tokens to v, where each end field is the inclusive index in
		// text of the token's last character. "@ab x#t#" gives "@ab" (type 1, end 2), " x" (type
		// 0, end 4) and "#t#" (type 2, end 7).
		StringBuffer textBuffer = new StringBuffer();
		// 0: 普通文本, 1: @用户, 2: #话题#, 3: 网址, -2: [表情]
		int tokenType = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// In the plain or emotion state, '[' flushes pending text under the current type and
			// starts an emotion token, which ']' closes.
			if (c == '[' && tokenType <= 0) {
				if (textBuffer.toString().length() > 0) {
					TextToken token = new TextToken();
					token.type = tokenType;
					token.text = textBuffer.toString();
					token.end = i - 1;
					v.addElement(token);
				}
				textBuffer = new StringBuffer();
				tokenType = -2;
				textBuffer.append(c);
			} else if (c == ']') {
				if (tokenType == -2) {
					textBuffer.append(c);
					TextToken token = new TextToken();
					token.type = -2;
					token.text = textBuffer.toString();
					EmotionCache.getInstance();
					// Looks up the emotion index by the full bracketed code.
					token.emotion = EmotionCache.indexOfCode(token.text);
					token.end = i;
					v.addElement(token);
					textBuffer = new StringBuffer();
					tokenType = 0;
				} else {
					textBuffer.append(c);
				}
			} else if (c == '#') {
				if (tokenType == 2) {
					textBuffer.append(c);

					TextToken token = new TextToken();
					token.type = 2;
					token.text = textBuffer.toString();
					token.end = i;
					v.addElement(token);
					textBuffer = new StringBuffer();
					tokenType = 0;
				} else {
					if (textBuffer.toString().length() > 0) {
						TextToken token = new TextToken();
						token.type = tokenType;
						token.text = textBuffer.toString();
						token.end = i - 1;
						v.addElement(token);
					}
					String s = text.substring(i + 1);
					// A topic starts only if another '#' appears later but not immediately after;
					// "##" stays plain text.
					if (s.indexOf('#') > 0) {
						tokenType = 2;
					} else {
						tokenType = 0;
					}
					textBuffer = new StringBuffer();
					textBuffer.append(c);
				}
			} else if (c == 'h' && tokenType == 0) {
				if (text.length() >= i + 12) {
					String host = text.substring(i, i + 7);
					if ("http://".equals(host)) {
						if (textBuffer.toString().length() > 0) {
							TextToken token = new TextToken();
							token.type = tokenType;
							token.text = textBuffer.toString();
							token.end = i - 1;
							v.addElement(token);
						}
						tokenType = 3;
						textBuffer = new StringBuffer();
						textBuffer.append(host);
						i += 6;
					} else {
						textBuffer.append(c);
					}
				} else {
					textBuffer.append(c);
				}
			} else if (c == '@' && tokenType == 0) {
				if (textBuffer.toString().length() > 0) {
					TextToken token = new TextToken();
					token.type = tokenType;
					token.text = textBuffer.toString();
					token.end = i - 1;
					v.addElement(token);
				}
				tokenType = 1;
				textBuffer = new StringBuffer();
				textBuffer.append(c);
			} else if (tokenType == 1) {
				// Mention characters are CJK, full-width and the listed ranges, plus ASCII
				// letters, digits, '_' and '-', excluding AppConfig.extraWordChars. Any other
				// character ends the mention.
				if (((c >= 0x4E00 && c <= 0x9FA5) || (c >= 0xFF00 && c <= 0xFFFF)
						|| (c >= 0x0800 && c <= 0x4E00)
						|| (c >= 0x3130 && c <= 0x318F)
						|| (c >= 0xAC00 && c <= 0xD7A3) || (c >= 'a' && c <= 'z')
						|| (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
						&& AppConfig.extraWordChars.indexOf(c) < 0) {
					textBuffer.append(c);
				} else if (c == '_' || c == '-') {
					textBuffer.append(c);
				} else {
					TextToken token = new TextToken();
					// A lone "@" is emitted as plain text.
					if (textBuffer.toString().equals("@")) {
						tokenType = 0;
					}
					token.type = tokenType;
					token.text = textBuffer.toString();
					token.end = i - 1;
					v.addElement(token);
					// The terminating character starts the next buffer and selects the next state.
					if (c == '#') {
						tokenType = 2;
					} else if (c == '@') {
						tokenType = 1;
					} else if (c == '[') {
						tokenType = -2;
					} else
						tokenType = 0;
					textBuffer = new StringBuffer();
					textBuffer.append(c);
				}

			} else if (tokenType == 3) {
				// URL characters are ASCII letters, digits and Globals.urlChars.
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
						|| (c >= '0' && c <= '9') || Globals.urlChars.indexOf(c) >= 0) {
					textBuffer.append(c);
				} else {
					TextToken token = new TextToken();
					token.type = tokenType;
					char lc = text.charAt(i - 1);
					// A '.' or ',' just before the terminator is cut from the URL, and the URL's
					// end moves back to i-2. That character is carried into the next plain buffer
					// together with the current one.
					if (lc == '.' || lc == ',') {
						String s = textBuffer.toString();
						token.text = s.substring(0, s.length() - 1);
						token.end = i - 2;
						v.addElement(token);
						tokenType = 0;
						textBuffer = new StringBuffer();
						textBuffer.append(lc);
						textBuffer.append(c);
					} else {
						token.text = textBuffer.toString();
						token.end = i - 1;
						v.addElement(token);
						if (c == '#') {
							tokenType = 2;
						} else if (c == '@') {
							tokenType = 1;
						} else {
							tokenType = 0;
						}
						textBuffer = new StringBuffer();
						textBuffer.append(c);
					}

				}
			} else {
				textBuffer.append(c);
			}
		}
		// An unclosed topic at the end of the text is emitted as plain text.
		if (tokenType == 2) {
			tokenType = 0;
		}
		if (textBuffer.toString().length() > 0) {
			TextToken token = new TextToken();
			token.type = tokenType;
			token.text = textBuffer.toString();
			token.end = text.length() - 1;
			v.addElement(token);
		}
	}
	/**
	 * 根据关键字过滤输入结果
	 * 
	 * @param origData
	 * @param keyword
	 * @return
	 */
	public static Vector filterByKeyword(Vector origData, String keyword) {
		Vector newData = new Vector();
		// null inputs give a new empty Vector. An empty keyword returns origData itself, not a
		// copy. Elements must be Strings.
		if(origData==null || keyword==null)
			return newData;
		else if (keyword.equals("")) {
			return origData;
		} else {
			for (int i = 0, size = origData.size(); i < size; i++) {
				String item = (String) origData.elementAt(i);
				if (containsIgnoreCase(item, keyword)) {
					newData.addElement(item);
				}
			}
		}
		return newData;
	}

	private static boolean containsIgnoreCase(String s, String keyword) {
		boolean result=false;
		if(s==null||keyword==null)
			return result;
		
		// Matches when the strings are equal ignoring case, or the keyword is empty, or s is
		// longer and contains the keyword case-insensitively at some offset.
		if (s.equalsIgnoreCase(keyword) || keyword.equals("")) {
			result=true;

		} else if (s.length() > keyword.length()) {
			for (int j = 0; j <= s.length() - keyword.length(); j++) {
				if (s.regionMatches(true, j, keyword, 0, keyword.length())) {
					result=true;
					break;
				}
			}
		}
		return result;
	}

	public static void logMessage(String s) {
		System.out.println(s);
	}

	/**
	 * 以指定颜色填充一个顶点朝上的三角形
	 * 
	 * @param g
	 *            Graphics 图形对象
	 * @param color
	 *            int 填充颜色
	 * @param x
	 *            int 三角形顶点的X轴坐标
	 * @param y
	 *            int 三角形顶点的Y轴坐标
	 * @param h
	 *            int 三角形底边的Y轴坐标
	 */
	public static void fillTriangleUp(Graphics g, int color, int x, int y,
			int h) {
		g.setColor(color);
		// Row i spans x-i to x+i at y+i, for rows y to h-1. The base is 2(h-y-1)+1 pixels wide,
		// and nothing is drawn when h ≤ y.
		for (int i = 0; i < h - y; i++) {
			g.drawLine(x - i, y + i, x - i + (i << 1), y + i);
		}
	}

	/**
	 * 以指定颜色填充一个顶点朝右的三角形
	 * 
	 * @param g
	 *            Graphics 图形对象
	 * @param color
	 *            int 填充颜色
	 * @param x
	 *            int 三角形右顶点的X轴坐标
	 * @param y
	 *            int 三角形右顶点的Y轴坐标
	 * @param leftX
	 *            int 三角形左边的X轴坐标
	 * @param h
	 *            int 未使用
	 */
	public static void fillTriangleRight(Graphics g, int color, int x, int y,
			int leftX, int h) {
		g.setColor(color);
		// Column x-i spans y-i to y+i, covering columns leftX+1 to x.
		for (int i = 0; i < x-leftX; i++) {
			g.drawLine(x - i, y - i, x - i, y - i + (i << 1));
		}
	}
	/**
	 * 将图片按水平方向分割为指定份数
	 * 
	 * @param bigIcon
	 *            Image 要分割的图片（包含多个分帧的内容）
	 * @param count
	 *            int 分割的份数
	 * @return Image[] 分割后的图片数组
	 */
	public static Image[] splitImageHorizontal(Image bigIcon, int count) {
		int oldWidth = bigIcon.getWidth();
		int oldHeight = bigIcon.getHeight();
		// Integer division drops leftover columns at the right: 100 pixels in 3 gives 33-pixel
		// frames and one unused column. count must be positive.
		int newWidth = oldWidth / count;
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++) {
			images[i] = Image.createImage(bigIcon, i * newWidth, 0, newWidth,
					oldHeight, Sprite.TRANS_NONE);
		}
		return images;
	}

	public static String rewriteAvatarSize(int avatarLarge, String url) {
		int len = 30;
		// Turns the first "/50/" found after index 0 into "/30/", so ".../50/a.jpg" becomes
		// ".../30/a.jpg". With no match, url is unchanged.
		int a = url.indexOf("/50/");
		if(a>0)
		{
			url = url.substring(0,a) + "/" + len + "/" + url.substring(a + 4,url.length());
		}
		return url;
	}

	public static String extractFileName(String url) {
		if (url == null)
			return null;
		else
			return url.substring(url.lastIndexOf('/') + 1, url.length());
	}

	public static int parseVersion(String version) {
		String t = ".";
		// Expects "a.b.c" with two dots, and "2.3.1" gives 2*100 + 3*10 + 1 = 231. A missing dot
		// makes substring throw.
		int p1 = version.indexOf(t);
		String n1 = version.substring(0, p1);
		int p2 = version.indexOf(t, p1 + 1);
		String n2 = version.substring(p1 + 1, p2);
		String n3 = version.substring(p2 + 1);

		int i = Integer.parseInt(n1) * 100 + Integer.parseInt(n2) * 10
				+ Integer.parseInt(n3);

		return i;
	}
	
	/**
	 * 将unix时间（秒）转换为可读的时间描述
	 * 
	 * @param time
	 *            long 要转换的时间
	 * @return String 描述时间的字符串
	 */
	public static String formatTime(long time) {
		return formatTimeWithZone(time, false);
	}

	public static String formatTimeWithZone(long time, boolean localTimeZone) {
		Calendar c1 = Calendar.getInstance();
		if (localTimeZone) {
			c1.setTimeZone(TimeZone.getDefault());
		} else {
			// Without localTimeZone the fixed GMT+8 zone is used.
			c1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		}
		c1.setTime(new Date(time * 1000));

		StringBuffer timeStr = new StringBuffer();
		Calendar c2 = Calendar.getInstance();
		// c2 takes c1's zone, so the same-day and same-year checks compare dates in one zone.
		c2.setTimeZone(c1.getTimeZone());
		c2.setTime(new Date(System.currentTimeMillis()));
		long t = System.currentTimeMillis() / 1000;
		// 小于1分钟
		if (t - time < 60) {
			timeStr.append("刚刚");
		} else if (t - time >= 60 && t - time < 60 * 60) {
			timeStr.append((t - time) / 60);
			timeStr.append("分钟前");
		}
		// 大于1小时（当天）
		else if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.DATE) == c2.get(Calendar.DATE)) {
			// Shows a 24-hour time with hours and minutes zero-padded to two digits.
			String s = String.valueOf(c1.get(Calendar.HOUR_OF_DAY));
			if (s.length() < 2)
				timeStr.append("0");
			timeStr.append(s);
			timeStr.append(":");
			s = String.valueOf(c1.get(Calendar.MINUTE));
			if (s.length() < 2)
				timeStr.append("0");
			timeStr.append(s);
		}
		// 大于1小时（非当天）
		else if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
			timeStr.append(String.valueOf(c1.get(Calendar.MONTH) + 1));
			timeStr.append("月");
			timeStr.append(String.valueOf(c1.get(Calendar.DATE)));
			timeStr.append("日");
		} else {
			// Times from other years show year-month-day, without zero padding.
			timeStr.append(String.valueOf(c1.get(Calendar.YEAR)));
			String s = String.valueOf(c1.get(Calendar.MONTH) + 1);
			timeStr.append("-");
			timeStr.append(s);
			s = String.valueOf(c1.get(Calendar.DATE));
			timeStr.append("-");
			timeStr.append(s);
		}
		return timeStr.toString();
	}
}

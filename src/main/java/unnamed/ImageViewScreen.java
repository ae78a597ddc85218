/*
 * Full-screen viewer for one image decoded from raw bytes, drawn on black with vertical scrolling
 * by keys or wheel, under a soft-key bar. Screens narrower than 240 px get a Save soft key that
 * forwards the name and bytes to another screen. Wider screens hide Save and draw a progress bar
 * instead, whose fill onEvent sets in stages. layoutImage must run after every change of bytes,
 * because paint and scrollBy use the image, offsets and maxOffset that it computes.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sina.weibo.AppState;
import com.sina.weibo.MainCanvas;

public final class ImageViewScreen extends BasePage
{

	/** 待显示图片 */
	private Image image;

	private int offsetX = 0;

	private int offsetY = 0;

	/** 滚动步进 */
	private int scrollStep = 10;

	/** 最大滚动偏移量 */
	private int maxOffset = 0;

	/** 原始数据 */
	private byte[] imageBytes = new byte[0];

	private String picName;

	private boolean saveEnabled = true;

	/** 状态条 */
	private int barHeight = 20;

	private int barMargin = 6;

	private int margin = 10;

	private int barX = margin;

	/**
	 * The bar spans the screen minus a margin on each side, so a 240 px screen gives a 220 px bar.
	 */
	private int barWidth = AppConfig.screenWidth - (margin << 1);

	private int barFill = 5;

	public ImageViewScreen(MainCanvas host, String imgUrl, byte[] data) {
		super(host);
		this.picName = imgUrl;
		this.imageBytes = data;
		// 当屏幕宽度小于 240 时弹出保存按钮
		if (AppConfig.screenWidth >= 240)
		{
			saveEnabled = false;
		} else
		{
			saveEnabled = true;
		}
		layoutImage();
	}

	/** 更新当前图片 */
	public final void setImage(String imgUrl, byte[] data)
	{
		this.picName = imgUrl;
		this.imageBytes = data;
		saveEnabled = true;
		layoutImage();
	}
	
	private void layoutImage()
	{
		// Decoding happens synchronously here, so invalid bytes make the constructor or setImage
		// throw.
		image = Image.createImage(imageBytes, 0, imageBytes.length);

		// The usable height excludes the soft-key bar, and also the progress strip when Save is
		// hidden.
		int height;
		if (saveEnabled)
		{
			height = AppConfig.screenHeight - AppConfig.softKeyBarHeight;
		}
		else
		{
			height = AppConfig.screenHeight - AppConfig.softKeyBarHeight
					- barHeight;
		}

		// A wider-than-screen image gets a negative offset and is clipped equally on both sides. A
		// short image is centered vertically, and a taller one starts at the top and can scroll up
		// by its excess height.
		offsetX = (AppConfig.screenWidth - image.getWidth()) / 2;
		if (image.getHeight() < height)
		{
			offsetY = (height - image.getHeight()) / 2;
		}
		else
		{
			offsetY = 0;
			maxOffset = image.getHeight() - height;
		}
	}

	/** 滚动偏移量 */
	private void scrollBy(int direction, int amount)
	{
		// 小图片不移动
		if (image.getHeight() > (AppConfig.screenHeight - AppConfig.softKeyBarHeight))
		{
			switch (direction)
			{
				// 上下
				case 0:
				{
					// offsetY stays within [-maxOffset, 0]. Moving up adds and is capped at 0, so
					// from -5 with a step of 10 the result is 0, not 5.
					offsetY = offsetY + amount < 0 ? offsetY + amount : 0;
					break;
				}
				case 1:
				{
					// Moving down subtracts and is clamped. With maxOffset 40, a step of 10 from
					// -35 would give -45, so -40 is used.
					offsetY = Math.abs(offsetY - amount) > maxOffset ? -maxOffset
							: offsetY - amount;
					break;
				}
			}
		}
	}

	public final void onEvent(byte type)
	{
		switch (type)
		{
			case 1:
				// Stages 1–5 set the fill to 5, 10, 20, 50 and 85 percent of the bar, so with a
				// 220 px bar stage 4 gives 110 px. Any other stage resets the fill to 5 px.
				barFill = barWidth * 5 / 100;
				break;
			case 2:
				barFill = barWidth * 10 / 100;
				break;
			case 3:
				barFill = barWidth * 20 / 100;
				break;
			case 4:
				barFill = barWidth * 50 / 100;
				break;
			case 5:
				barFill = barWidth * 85 / 100;
				break;
			default:
				barFill = 5;
				break;
		}
		AppState.repaintRequested = true;
	}

	public final void paint(Graphics g) {
		ThemeColors.getInstance();
		g.setColor(0x000000);
		g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		g.drawImage(image, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);

		if (!saveEnabled)
		{
			// 绘制进度条
			int rectY = AppConfig.screenHeight - AppConfig.softKeyBarHeight
					- ((this.barHeight - this.barMargin) / 2) - this.barMargin;
			// barMargin serves as the bar's thickness, centered in the barHeight strip above the
			// soft keys. With height 320 and a 30 px soft-key bar, rectY = 320 - 30 - 7 - 6 = 277,
			// and the fill is then drawn over the track from the same origin.
			g.setColor(ThemeColors.getInstance().colorProgressTrack);
			g.fillRoundRect(this.barX, rectY, this.barWidth, this.barMargin, 6, 6);

			g.setColor(ThemeColors.getInstance().colorBlueHighlight);
			g.fillRoundRect(this.barX, rectY, this.barFill, this.barMargin, 6, 6);
		}
		// 顶部栏
		String leftLabel = "";
		if (saveEnabled)
		{
			leftLabel = "保存";
		}
		// An empty left label leaves the Save key out when saving is disabled.
		ScreenPainter.drawSoftKeyBarFull(g, leftLabel, "返回", null, host.unreadHint, true);
	}

	public final void handleWheel(int offset)
	{
		// A positive wheel offset scrolls toward the top, and a negative one scrolls toward the
		// bottom by its magnitude.
		if (offset > 0)
		{
			scrollBy(0, offset);
		}
		else
		{
			scrollBy(1, -offset);
		}
	}

	public final void handleKey(int keyCode)
	{
		switch (ScreenPainter.mapKeyCode(keyCode))
		{
			case 1:
				scrollBy(0, this.scrollStep);
				break;
			case 2:
				scrollBy(1, this.scrollStep);
				break;
			// 保存
			case 5:
				if (saveEnabled)
				{
					saveImage();
				}
				break;
			case 6:
				host.restoreScreen(false);
				break;
		}

		// Repaint is requested after every key, including keys that map to nothing.
		AppState.repaintRequested = true;
	}

	private boolean saveImage()
	{
		try
		{
			// The name and bytes travel under fixed keys to page 94, opened with this page's
			// flags. Any exception is swallowed, and the result is always true.
			Hashtable table = new Hashtable();
			table.put("picName", this.picName);
			table.put("srcBytes", this.imageBytes);

			host.navigateTo(new ItemData(this.flags, 94, table));
		}
		catch (Exception e)
		{
		}
		return true;
	}
}

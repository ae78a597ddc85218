/*
 * Holds the colour palette as public int fields, with values for the default theme, and hands out
 * one shared instance that matches AppConfig.themeType. getInstance compares the stored themeId
 * with the current setting and builds a new object whenever they differ. It picks a subclass for
 * theme ids 1 to 4 and this class for any other id. Callers fetch the instance on each use, as
 * PopupInfoList does while painting, so a theme switch takes effect on the next call.
 */
package unnamed;

public class ThemeColors {
	/**
	 * Cached palette; it is replaced, not modified, when the theme setting changes.
	 */
	private static ThemeColors instance = null;
	/**
	 * Theme id recorded at construction and compared against AppConfig.themeType to decide whether
	 * the cache is stale.
	 */
	private int themeId = 0;

	public int colorBlack = 0x000000;
	public int colorWhite = 0xffffff;
	public int colorRed = 0xff0000;
	public int colorBackground = 0xf4f4f4;
	/**
	 * Aliases such as this copy the value of a field declared above at construction time and do
	 * not track it, so reassigning colorBlack later leaves colorNone unchanged.
	 */
	public int colorNone = colorBlack;
	public int colorNeutral = 0x000000;
	public int colorSlateDark = 0x303b4e;
	public int colorOrange = 0xff7800;
	public int colorNavy = 0x128ade;
	public int colorMistGray = 0xd4d5d6;
	/**
	 * Initializers run in declaration order, and an alias may only name a field declared above it.
	 */
	public int colorWhiteAlt = colorWhite;
	public int colorSilver = 0x86b2d4;
	public int colorLightGray = 0xc6c6c6;
	public int colorWhiteSoft = colorWhite;
	public int colorPaleGray = 0xc3e0fd;
	public int colorWhiteFaint = colorWhite;
	public int colorGrayBlue = 0xa4a4a4;
	public int colorWhiteHalf = colorWhite;
	public int colorSteel = 0x2e3033;
	public int colorWhiteDim = colorWhite;
	public int colorMessageText = 0xffffff;
	public int colorWaitText = colorNone;
	public int colorSpinnerStart = colorWhite;
	public int colorPitch = 0x000000;
	public int colorSteelBlue = 0x2e3033;
	public int colorMenuBorder = 0xffffff;
	
	public int colorPaleBlue = 0xbfbfbf;
	public int colorMutedBlue = 0xb2b6bb;
	public int colorMutedBlueAlt = 0xb2b6bb;	
	public int colorSteelDeep = 0x2e3033;
	public int colorCharcoal = 0x181818;
	public int colorGrayMid = 0x999999;
	public int colorGrayDeep = 0xbebebe;
	public int colorPaleCyan = 0xade1fd;
	public int colorIvory = 0xfbfcfb;
	public int colorAzure = 0x5ebfff;
	public int colorDimGray = 0x666666;
	public int colorButtonFocusText = colorWhite;
	
	/**
	 * Several derived colours here rest on colorNone, which is black by default.
	 */
	public int colorCheckBoxText = colorNone;
	public int colorNeutralMid = colorLightGray;
	public int colorCheckBoxFocus = colorSilver;
	public int colorWhiteSix = colorWhiteSoft;
	public int colorRoseAlt = colorBackground;
	public int colorPaleRose = colorNone;
	public int colorLabelFocusFill = colorPaleGray;
	public int colorLabelFill = colorWhiteFaint;
	public int colorLightGrayAlt = colorLightGray;
	public int colorGreenGray = 0x4c5c75;
	public int colorSnow = 0xd9e2eb;
	public int colorSlateGray = 0x989898;
	public int colorHeaderBottomLine = colorWhiteAlt;
	
	public int colorHeaderTitle = 0x5a7088;
	public int colorAvatarFrame = colorGrayBlue;
	public int colorHeaderArrow = 0x425c77;
	public int colorTabText = colorHeaderTitle;
	public int colorBlueBright = 0x0099ff;
	public int colorLightBlue = 0xbec8dc;
	public int colorTabDividerLight = 0xffffff;
	public int colorTabDividerDark = 0xbec8dc;
	public int colorHintText = colorNone;
	public int colorButtonText = colorNone;
	public int colorButtonFill = colorWhiteFaint;
	public int colorMistGrayAlt = colorMistGray;
	public int colorButtonFocusFill = colorPaleGray;
	public int colorButtonFocusLine = colorSilver;
	public int colorItemFill = colorBackground;
	public int colorItemFocusFill = colorWhiteSoft;
	public int colorItemSeparator = colorWhiteAlt;
	public int colorItemFocusBorder = colorSilver;
	public int colorItemLabel = colorSlateDark;
	public int colorAmber = 0xffbc2b;
	public int colorTan = 0xacadab;
	public int colorSkyBlue = 0x283b4f;
	public int colorTealBlue = 0x63758d;
	public int colorRadioText = colorNone;
	public int colorNoneSix = colorNone;
	public int colorSearchFocusBorder = colorSilver;
	public int colorLightGrayTwo = colorLightGray;
	public int colorSearchHint = colorNone;
	public int colorBoxFill = colorWhiteSoft;
	public int colorBodyText = colorSlateDark;
	public int colorTextRule = colorMistGray;
	public int colorSteelGray = 0xb3b3b3;
	public int colorLightGrayThree = 0xdcdcdc;
	public int colorIvoryAlt = 0xf1f1f1;
	public int colorInfoText = 0xa2a5ab;
	public int colorRowFocusFill = colorWhiteSoft;
	public int colorRowFill = colorBackground;
	public int colorRowSeparator = colorMistGray;
	public int colorRowFocusBorder = colorSilver;
	public int colorRowText = colorSlateDark;
	public int colorDeepBlue = 0x237bff;
	public int colorAvatarBorder = colorGrayBlue;
	public int colorFocus = colorNeutral;
	public int colorTimeText = 0x999999;
	public int colorEmojiPageFill = 0xbdc1c2;
	public int colorEmojiGridFill = 0xffffff;
	public int colorEmojiGridLine = 0xbdc1c2;
	public int colorEmojiFocus = 0x011efe;
	public int colorEmojiTipFill = 0x4c4c4c;
	public int colorEmojiTipBorder = 0x000000;
	public int colorEmojiTipText = 0xffffff;
	public int colorGrayDim = 0x555555;
	public int colorSearchPanelBorder = 0xabacaa;
	public int colorPaleBlueGrayAlt = 0xcecfd0;
	public int colorGold = 0xe8b10f;
	public int colorBlackThree = 0x000000;
	public int colorPopupButtonFocusFill = colorSnow;
	public int colorPopupButtonFill = colorMutedBlueAlt;
	public int colorPopupButtonText = colorButtonText;
	public int colorTipFill = colorButtonFocusFill;
	public int colorTipText = colorNone;
	/**
	 * These three are among the colours PopupInfoList paints with, for its divider lines, box fill
	 * and name text.
	 */
	public int colorInfoListBorder = colorMistGray;
	public int colorPanelFill = colorBackground;
	public int colorTextMain = colorNone;
	public int colorProgressTrack = colorWhite;
	public int colorBlueHighlight = 0x00a5ff;
	public int colorRemarkText = colorNone;
	public int colorCheckBoxFocusFill = colorPaleGray;
	public int colorCheckBoxFocusBorder = colorNavy;
	public int colorCheckMark = colorBlack;
	public int colorTextPrimary = 0x333333;
	public int colorSearchPanelFill = colorLightGrayAlt;
	public int colorSlateFive = colorSlateDark;
	public int colorAccent = colorWhiteAlt;
	public int colorAccentAlt = colorSilver;
	
	/**
	 * Field initializers run before this body. A subclass constructor runs after both, so any
	 * colour it reassigns does not flow into aliases already copied from it.
	 */
	public ThemeColors() {
		this.themeId = AppConfig.themeType;
	}
	
	public static ThemeColors getInstance() {
		// Rebuilds on first use or after the theme setting has changed; otherwise the cached
		// object is returned.
		if (instance == null || (instance != null && instance.themeId != AppConfig.themeType)) {
			// 主题切换时重新创建实例
			switch (AppConfig.themeType) {
			// default is listed first but still catches only ids other than 1 to 4.
			default:
				instance = new ThemeColors();
				break;
			case 1:
				instance = new GreenTheme();
				break;
			case 2:
				instance = new RedTheme();
				break;
			case 3:
				instance = new OceanBlueTheme();
				break;
			case 4:
				instance = new NightTheme();
				break;
			}
		}
		return instance;
	}
	
	/**
	 * Id the palette was built for, which can lag behind AppConfig.themeType until getInstance
	 * runs again.
	 */
	public final int getThemeId() {
		return this.themeId;
	}
	
}

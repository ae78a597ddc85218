/*
 * Recolours the shared ThemeColors fields with a green palette by overwriting them in the
 * constructor, which runs after the ThemeColors constructor. Many fields copy another field rather
 * than a literal. Each copy takes the value its source holds at that moment, so the order of the
 * assignments matters.
 */
package unnamed;

public final class GreenTheme extends ThemeColors
{
    public GreenTheme()
    {
        colorNone = 0;
        colorNeutral = 0;
        // colorNone was set to 0 just above, so this copy is 0 as well.
        colorSlateDark = colorNone;
        colorNavy = 0x8bb00a;
        colorWhiteAlt = 0xc5d391;
        colorSilver = 0x8ca23d;
        colorPaleGray = 0xe2e9c8;
        // A copy must follow its source: colorSilver is set two lines up, so this gets 0x8ca23d.
        // Placed earlier, it would keep the superclass value.
        colorGrayBlue = colorSilver;
        colorWhiteHalf = 0x878b5d;
        colorSteel 		= 0x4a5007;
        // colorWhite is not assigned here, nor are colorLightGray, colorCharcoal and
        // colorButtonText below; each keeps whatever the superclass constructor left in it.
        colorGrayMid = colorWhite;
        colorSteelBlue = colorSteel;
        colorMenuBorder = colorWhiteAlt;
        colorPaleBlue = colorSteel;
        colorMutedBlue = colorWhiteAlt;
        colorGrayDeep = colorSilver;
        colorPaleCyan = colorPaleBlue;
        colorAzure = colorNavy;
        colorNeutralMid = colorLightGray;
        colorCheckBoxFocus = colorSilver;
        colorLabelFocusFill = colorPaleGray;
        colorLightGrayAlt = colorWhiteAlt;
        colorGreenGray = colorSilver;
        colorSnow = colorSilver;
        colorSlateGray = colorSteel;
        colorHeaderBottomLine = 0xcccebc;
        colorHeaderTitle = colorWhite;
        colorAvatarFrame = colorGrayBlue;
        colorHeaderArrow = 0xc5d885;
        colorBlueBright = colorWhite;
        colorLightBlue = colorSlateGray;
        colorTabDividerDark = colorSlateGray;
        colorMistGrayAlt = colorSilver;
        colorButtonFocusFill = colorWhiteAlt;
        colorButtonFocusLine = colorSilver;
        colorItemSeparator = colorWhiteAlt;
        colorItemFocusBorder = colorSilver;
        colorAmber = colorNavy;
        colorSkyBlue = 0x465512;
        colorTealBlue = 0x8ca23d;
        colorSearchFocusBorder = colorSilver;
        colorLightGrayTwo = colorLightGray;
        colorTextRule = colorWhiteAlt;
        colorSteelGray = colorSilver;
        colorLightGrayThree = 0xc5d391;
        colorIvoryAlt = colorPaleGray;
        colorInfoText = colorNavy;
        colorRowSeparator = colorWhiteAlt;
        colorRowFocusBorder = colorSilver;
        colorSlateFive = colorSlateGray;
        colorDeepBlue = colorTealBlue;
        colorAvatarBorder = colorGrayBlue;
        colorFocus = colorNone;
        colorEmojiTipFill = colorPaleBlue;
        colorEmojiFocus = colorSilver;
        // This is a chain of copies: colorEmojiTipFill is colorPaleBlue, which is colorSteel, so
        // the result is 0x4a5007.
        colorEmojiTipBorder = colorEmojiTipFill;
        colorGrayDim = colorWhiteHalf;
        colorSearchPanelBorder = colorWhiteHalf;
        colorSearchPanelFill = colorWhiteAlt;
        colorPopupButtonFocusFill = colorSnow;
        colorPopupButtonFill = colorCharcoal;
        colorPopupButtonText = colorButtonText;
        colorInfoListBorder = colorLightGrayThree;
        colorPanelFill = colorPaleGray;
        colorTextMain = colorNone;
        colorTipFill = 0xfdeb72;
        colorTipText = 0x564b02;
        colorTimeText = colorSilver;
        colorBlueHighlight = 0x7ac200;
    }
}

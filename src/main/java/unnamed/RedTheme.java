/*
 * Red colour scheme: the constructor overwrites the palette fields inherited from ThemeColors,
 * either with literal RGB values or by copying another field. A copy takes the value its source
 * holds at that moment, so assignment order matters: a field copied before its source is
 * reassigned keeps the older value. Fields read but never assigned here, such as colorNone,
 * colorWhite, colorLightGray, colorMutedBlueAlt and colorButtonText, keep what ThemeColors gave
 * them, because the superclass constructor finishes before this body runs.
 */
package unnamed;

public final class RedTheme extends ThemeColors
{

    public RedTheme()
    {
        colorSlateDark = colorNone;
        colorNavy = 0xf83c5d;
        colorWhiteAlt = 0xedadbe;
        colorSilver = 0xee7091;
        colorPaleGray = 0xf0c9d4;
        // colorSilver is set two lines above, so this copies 0xee7091; colorAvatarFrame and later
        // colorEmojiFocus get the same value through this field.
        colorGrayBlue = colorSilver;
        colorWhiteHalf = 0xcf7080;
        colorSlateGray = 0x8b1c1c;
        colorSteel = colorSlateGray;
        colorCharcoal = colorSlateGray;
        colorGrayMid = colorWhite;
        colorSteelBlue = colorSlateGray;
        colorMenuBorder = 0xbf344b;
        colorPaleBlue = colorWhiteHalf;
        colorMutedBlue = colorWhiteAlt;
        colorGrayDeep = colorSilver;
        colorAzure = colorNavy;
        colorNeutralMid = colorLightGray;
        colorCheckBoxFocus = colorSilver;
        colorLabelFocusFill = colorPaleGray;
        colorLightGrayAlt = 0xedadbe;
        colorGreenGray = colorSilver;
        colorSnow = colorSilver;
        colorHeaderBottomLine = 0xdea6af;
        colorHeaderTitle = colorWhite;
        colorAvatarFrame = colorGrayBlue;
        colorHeaderArrow = 0xf7b8c8;
        colorLightBlue = colorSlateGray;
        colorBlueBright = colorWhite;
        colorTabDividerDark = colorSlateGray;
        colorTabText = colorSlateGray;
        colorItemFocusBorder = colorSilver;
        colorTextRule = colorLightGrayAlt;
        colorTimeText = colorSilver;
        colorButtonFocusFill = colorLightGrayAlt;
        colorEmojiTipFill = colorSilver;
        colorInfoText = colorNavy;
        colorSkyBlue = 0xad1c42;
        colorTealBlue = 0xee7191;
        colorNoneSix = 0x000000;
        colorButtonFocusLine = colorSilver;
        colorLightGrayTwo = colorLightGray;
        colorItemSeparator = colorLightGrayAlt;
        colorMistGrayAlt = colorSilver;
        colorInfoListBorder = 0xed8ba5;
        colorIvoryAlt = colorPaleGray;
        colorAmber = colorNavy;
        colorAccent = colorWhiteAlt;
        colorSearchFocusBorder = colorSilver;
        colorAccentAlt = 0xee7091;
        colorAvatarBorder = colorGrayBlue;
        colorFocus = colorSlateDark;
        colorDeepBlue = colorSilver;
        colorEmojiFocus = colorAvatarFrame;
        colorSteelGray = colorSilver;
        colorEmojiTipBorder = colorWhiteHalf;
        colorGrayDim = colorWhiteHalf;
        colorSearchPanelBorder = colorWhiteHalf;
        colorSearchPanelFill = colorLightGrayAlt;
        // colorSnow was copied from colorSilver earlier, so the popup focus fill also becomes
        // 0xee7091.
        colorPopupButtonFocusFill = colorSnow;
        colorPopupButtonFill = colorMutedBlueAlt;
        colorPopupButtonText = colorButtonText;
        colorCharcoal = colorSlateGray;
        colorGrayMid = colorWhite;
        colorTipFill = 0xffe267;
        colorTipText = 0x621b0d;
        colorLightGrayThree = 0xedadbe;
        colorPanelFill = 0xf6d6de;
        colorTextMain = colorNone;
        colorBlueHighlight = 0xcf0018;
    }
}

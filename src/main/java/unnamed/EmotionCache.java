/*
 * Cuts one sprite sheet, with all emotions in a single row, into emotionCount frames and maps each
 * code in Labels.emotionCodes to its frame index. The images and the code map are static and
 * filled only by the constructor, so getImage, getEmotion and indexOfCode depend on getInstance
 * having run once.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class EmotionCache
{
  private static EmotionCache instance = null;
  private static int emotionCount = 101;
  private static ImageEntry[] emotionImages = null;
  /**
   * Maps each emotion code to its index, stored as a decimal string that indexOfCode parses back.
   */
  private static Hashtable codeIndex = new Hashtable();
  private int frameWidth;
  private int frameHeight;

  private EmotionCache()
  {
    if (emotionImages != null)
      return;
    try
    {
      // the sheet holds all emotions side by side in one row
      Image sheet = Image.createImage("/emotions.png");
      // Integer division: a 2020-pixel-wide sheet gives 20-pixel frames, and leftover pixels at
      // the right edge are never used.
      this.frameWidth = (sheet.getWidth() / emotionCount);
      this.frameHeight = sheet.getHeight();
      emotionImages = new ImageEntry[emotionCount];
      for (int i = 0; i < emotionCount; i++)
      {
        emotionImages[i] = new ImageEntry();
        emotionImages[i].image = Image.createImage(sheet, i * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0);
        codeIndex.put(Labels.emotionCodes[i], String.valueOf(i));
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public static EmotionCache getInstance()
  {
    if (instance == null)
      instance = new EmotionCache();
    return instance;
  }

  /**
   * A negative index gives null. There is no upper bound check here, unlike getEmotion.
   */
  public static Image getImage(int index)
  {
    if (index >= 0)
      return emotionImages[index].image;
    return null;
  }

  public static int indexOfCode(String code)
  {
    // -1 means the code is unknown.
    int i = -1;
    Object value;
    if ((value = codeIndex.get(code)) != null)
      i = Integer.parseInt(value.toString());
    return i;
  }

  public static ImageEntry getEmotion(int index)
  {
    // Out-of-range indexes, including -1 from indexOfCode, give null.
    if ((index >= 0) && (index < emotionImages.length))
      return emotionImages[index];
    return null;
  }

  public static int getEmotionCount()
  {
    return emotionCount;
  }

  public final int getFrameWidth()
  {
    return this.frameWidth;
  }

  public final int getFrameHeight()
  {
    return this.frameHeight;
  }
}

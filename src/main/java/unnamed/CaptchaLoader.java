package unnamed;

import com.sina.weibo.MainCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CaptchaLoader
  implements DataCallback, Loadable
{
  private MainCanvas host;
  public CaptchaInfo captchaData;
  private NetRequest verifyRequest;
  private String verifyUrlBase;
  private NetRequest currentRequest;

  public CaptchaLoader(MainCanvas paramMainCanvas)
  {
    this.host = paramMainCanvas;
  }

  public final boolean parseCaptchaParams(String paramString, Vector paramVector, NetRequest paramNetRequest)
  {
    if (paramVector != null)
    {
      String str1 = null;
      String str2 = null;
      String str3 = null;
      for (int i = 0; i < paramVector.size(); i++)
      {
        XmlNode localXmlNode = (XmlNode)paramVector.elementAt(i);
        if (localXmlNode.getTagName().equals("cpt"))
        {
          str1 = localXmlNode.getText();
          System.out.println("cpt = " + str1);
        }
        else if (localXmlNode.getTagName().equals("pic"))
        {
          str2 = localXmlNode.getText();
          System.out.println("pic = " + str2);
        }
        else if (localXmlNode.getTagName().equals("q"))
        {
          str3 = localXmlNode.getText();
          System.out.println("q = " + str3);
        }
      }
      if ((str1 == null) || (str2 == null) || (str3 == null))
        return false;
      if ((paramNetRequest == null) || (this.verifyRequest == paramNetRequest))
        this.captchaData = new CaptchaInfo(str1, str2, this.captchaData.q, this.captchaData.text);
      else
        this.captchaData = new CaptchaInfo(str1, str2, str3, paramString);
      if (paramNetRequest != null)
      {
        ItemData localObject1 = new ItemData(((BasePage)this.host.currentPage).flags, 101);
        this.host.navigateTo(localObject1);
        if (this.verifyRequest == paramNetRequest)
        {
          if ((paramString != null) && (!"".equals(paramString)))
            this.host.showMessage(paramString);
        }
        else
        {
          this.verifyRequest = paramNetRequest;
          this.verifyUrlBase = this.verifyRequest.getUrl();
        }
      }
      else
      {
        this.host.currentPage.onLayout(0);
      }
      return true;
    }
    return false;
  }

  public final void downloadImage()
  {
    System.out.println("downloadImage");
    this.host.setConnecting(true);
    this.host.networkLoader.submitRequest(0, 0, this.captchaData.picUrl + "&p=png", null, this, NetworkQueue.maxRetries);
    this.host.statusText = "\u4E0B\u8F7D\u56FE\u7247";
  }

  public final void refreshVerifyCode()
  {
    System.out.println("refreshVerifyCode");
    this.host.setConnecting(true);
    this.host.networkLoader.submitRequest(1, 0, AppConfig.captchaUrl, null, this, NetworkQueue.maxRetries);
  }

  public final boolean onData(NetRequest paramNetRequest, byte[] paramArrayOfByte)
  {
    System.out.println("receiveHttpResponse");
    this.currentRequest = paramNetRequest;
    if (this.currentRequest.isCancelled())
      return true;
    int i = this.currentRequest.getType();
    switch (i)
    {
    case 0:
      try
      {
        this.captchaData.image = Image.createImage(paramArrayOfByte, 0, paramArrayOfByte.length);
      }
      catch (RuntimeException localRuntimeException)
      {
        localRuntimeException.printStackTrace();
        return false;
      }
      this.host.setConnecting(false);
      this.host.statusText = null;
      this.host.resetScreen(101, 0);
      break;
    case 1:
      try
      {
        return this.host.responseParser.parse(paramArrayOfByte, this);
      }
      catch (IOException localIOException)
      {
      }
      return false;
    default:
      return true;
    }
    return true;
  }

  public final void onError(NetRequest paramNetRequest, String paramString)
  {
    System.out.println("handleHttpError");
    this.host.setConnecting(false);
    this.host.statusText = null;
  }

  public final void submitVerifyCode()
  {
    this.host.restoreScreen(false);
    this.host.setConnecting(true);
    StringBuffer localStringBuffer = new StringBuffer(this.verifyUrlBase);
    localStringBuffer.append("&cpt=").append(this.captchaData.cpt);
    localStringBuffer.append("&cptcode=").append(this.captchaData.cptCode);
    this.verifyRequest.setUrl(localStringBuffer.toString());
    this.host.networkLoader.enqueue(this.verifyRequest);
  }

  public final boolean handleResponse(XmlNode paramXmlNode)
  {
    if (this.currentRequest.isCancelled())
      return true;
    int i = this.currentRequest.getType();
    switch (i)
    {
    case 1:
      return handleRssElement(paramXmlNode);
    }
    return true;
  }

  private boolean handleRssElement(XmlNode paramXmlNode)
  {
    try
    {
      String str1 = paramXmlNode.getTagName();
      if (str1.equals("rss"))
      {
        boolean bool = this.host.getDataManager().getCaptchaLoader().parseCaptchaParams(null, paramXmlNode.getChildren(), null);
        if (!bool)
          System.out.println("Failed to parse verify code.");
        return true;
      }
      return false;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }
}

/*
 * Runs a captcha round trip for a network request that the server answered with a captcha.
 * parseCaptchaParams reads the cpt, pic and q fields, keeps the request and its URL, and opens
 * page 101. downloadImage fetches the picture and refreshVerifyCode asks for a new captcha; onData
 * handles both replies by request type (0 for the image, 1 for XML). submitVerifyCode adds the
 * captcha id and the typed code to the saved URL and queues the kept request again, so
 * parseCaptchaParams with a non-null request must run first.
 */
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
  /**
   * The request that was answered with a captcha. submitVerifyCode resends this same object.
   */
  private NetRequest verifyRequest;
  /**
   * URL of the kept request as it was first seen. Each resend is built from it, so cpt values from
   * earlier tries never pile up.
   */
  private String verifyUrlBase;
  /**
   * Set in onData so that handleResponse, called later by the parser, can read the request type.
   */
  private NetRequest currentRequest;

  public CaptchaLoader(MainCanvas host)
  {
    this.host = host;
  }

  /**
   * Returns false when fields is null or any of the cpt, pic and q tags is missing. If a tag
   * appears more than once, the last one wins.
   */
  public final boolean parseCaptchaParams(String message, Vector fields, NetRequest request)
  {
    if (fields != null)
    {
      String cpt = null;
      String pic = null;
      String question = null;
      for (int i = 0; i < fields.size(); i++)
      {
        XmlNode field = (XmlNode)fields.elementAt(i);
        if (field.getTagName().equals("cpt"))
        {
          cpt = field.getText();
          System.out.println("cpt = " + cpt);
        }
        else if (field.getTagName().equals("pic"))
        {
          pic = field.getText();
          System.out.println("pic = " + pic);
        }
        else if (field.getTagName().equals("q"))
        {
          question = field.getText();
          System.out.println("q = " + question);
        }
      }
      if ((cpt == null) || (pic == null) || (question == null))
        return false;
      // A null request (a refresh) or the kept request coming back keeps the earlier question and
      // message, so only the id and the picture change.
      if ((request == null) || (this.verifyRequest == request))
        this.captchaData = new CaptchaInfo(cpt, pic, this.captchaData.q, this.captchaData.text);
      else
        this.captchaData = new CaptchaInfo(cpt, pic, question, message);
      if (request != null)
      {
        // Opens captcha page 101 with the current page's flags.
        ItemData captchaPage = new ItemData(((BasePage)this.host.currentPage).flags, 101);
        this.host.navigateTo(captchaPage);
        // The kept request coming back means the last code was refused, so the server message is
        // shown. A new request is kept with its bare URL.
        if (this.verifyRequest == request)
        {
          if ((message != null) && (!"".equals(message)))
            this.host.showMessage(message);
        }
        else
        {
          this.verifyRequest = request;
          this.verifyUrlBase = this.verifyRequest.getUrl();
        }
      }
      else
      {
        // Refresh path: lays out the current page again to pick up the new picture.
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
    // Type 0 sends the reply to the image branch of onData. The suffix asks for the picture as
    // PNG.
    this.host.networkLoader.submitRequest(0, 0, this.captchaData.picUrl + "&p=png", null, this, NetworkQueue.DEFAULT_FLAGS);
    this.host.statusText = "\u4E0B\u8F7D\u56FE\u7247";
  }

  public final void refreshVerifyCode()
  {
    System.out.println("refreshVerifyCode");
    this.host.setConnecting(true);
    // Type 1 sends the reply through responseParser, which calls handleResponse back with the
    // parsed root.
    this.host.networkLoader.submitRequest(1, 0, AppConfig.captchaUrl, null, this, NetworkQueue.DEFAULT_FLAGS);
  }

  public final boolean onData(NetRequest request, byte[] data)
  {
    System.out.println("receiveHttpResponse");
    this.currentRequest = request;
    // A cancelled request counts as handled, and its data is ignored.
    if (this.currentRequest.isCancelled())
      return true;
    int i = this.currentRequest.getType();
    switch (i)
    {
    case 0:
      try
      {
        this.captchaData.image = Image.createImage(data, 0, data.length);
      }
      catch (RuntimeException e)
      {
        e.printStackTrace();
        return false;
      }
      this.host.setConnecting(false);
      this.host.statusText = null;
      // Redraws page 101 now that the picture is present.
      this.host.resetScreen(101, 0);
      break;
    case 1:
      try
      {
        // The result of the parse, including handleResponse's answer, becomes onData's result. An
        // IOException gives false.
        return this.host.responseParser.parse(data, this);
      }
      catch (IOException e)
      {
      }
      return false;
    default:
      return true;
    }
    return true;
  }

  public final void onError(NetRequest request, String message)
  {
    System.out.println("handleHttpError");
    this.host.setConnecting(false);
    this.host.statusText = null;
  }

  public final void submitVerifyCode()
  {
    this.host.restoreScreen(false);
    this.host.setConnecting(true);
    StringBuffer url = new StringBuffer(this.verifyUrlBase);
    url.append("&cpt=").append(this.captchaData.cpt);
    url.append("&cptcode=").append(this.captchaData.cptCode);
    // Overwrites the URL on the kept request object before queuing it again.
    this.verifyRequest.setUrl(url.toString());
    this.host.networkLoader.enqueue(this.verifyRequest);
  }

  /**
   * Only type 1 replies are processed. Any other type is reported as handled.
   */
  public final boolean handleResponse(XmlNode root)
  {
    if (this.currentRequest.isCancelled())
      return true;
    int i = this.currentRequest.getType();
    switch (i)
    {
    case 1:
      return handleRssElement(root);
    }
    return true;
  }

  private boolean handleRssElement(XmlNode root)
  {
    try
    {
      String tagName = root.getTagName();
      // An rss root goes through the refresh path of parseCaptchaParams (null request). A failed
      // parse is only logged and still returns true, while any other root gives false.
      if (tagName.equals("rss"))
      {
        boolean parsed = this.host.getDataManager().getCaptchaLoader().parseCaptchaParams(null, root.getChildren(), null);
        if (!parsed)
          System.out.println("Failed to parse verify code.");
        return true;
      }
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
}

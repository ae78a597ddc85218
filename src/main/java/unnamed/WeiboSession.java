package unnamed;

import javax.microedition.lcdui.Image;

// One received comment (<msg> of getmycomment.php), under the field names its readers use.
public final class WeiboSession {
    public String gsid;         // mblognick
    public String profileUrl;   // mbloguid
    public String nickname;     // mblogid
    public String sid;          // mblogcontent
    public boolean autoLogin;   // showmoremblog
    public String token;        // srcnick
    public String cookie;       // srccontent
    public String refreshToken; // commentid
    public String email;        // commentuid
    public String phone;        // commentnick
    public String signature;    // remark
    public String description;  // commentcontent
    public String location;     // commentportrait
    public long loginTime;      // commenttime
    public String userId;       // commenttime, formatted
    public Image avatar;
}

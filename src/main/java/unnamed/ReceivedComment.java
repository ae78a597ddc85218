package unnamed;

import javax.microedition.lcdui.Image;

// One received comment (<msg> of getmycomment.php), each field named by its tag.
public final class ReceivedComment {
    /**
     * Each String field holds its tag's text as received.
     */
    public String mblogNick;         // mblognick
    public String mblogUid;   // mbloguid
    public String mblogId;     // mblogid
    public String mblogContent;          // mblogcontent
    public boolean showMoreMblog;   // showmoremblog
    public String srcNick;        // srcnick
    public String srcContent;       // srccontent
    public String commentId; // commentid
    public String commentUid;        // commentuid
    public String commentNick;        // commentnick
    public String remark;    // remark
    public String commentContent;  // commentcontent
    public String commentPortrait;     // commentportrait
    /**
     * Raw commenttime value; commentTimeText holds the same time formatted for display.
     */
    public long commentTime;      // commenttime
    public String commentTimeText;       // commenttime, formatted
    /**
     * Not one of the message tags; holds a loaded picture.
     */
    public Image avatar;
}

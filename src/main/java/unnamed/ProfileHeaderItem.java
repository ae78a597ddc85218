package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.sina.weibo.MainCanvas;

// Head of a profile: avatar, name, gender and place, relation, and a button (follow, unfollow or edit) told to the owner.
public final class ProfileHeaderItem extends Widget {
    public Image avatar;
    private String name;
    private String gender;
    private String location;
    private int relation;
    private ProfileButtonListener owner;
    private int avatarSize = 50;

    public ProfileHeaderItem(Image avatar, String name, String gender, String location, int relation, ProfileButtonListener owner) {
        this.avatar = avatar;
        // Nulls become empty strings, so paint and equals never meet null.
        this.name = name == null ? "" : name;
        this.gender = gender == null ? "" : gender;
        this.location = location == null ? "" : location;
        this.relation = relation;
        this.owner = owner;
        this.width = AppConfig.screenWidth;
        int textHeight = AppConfig.boldFont.getHeight() + 2 * (AppConfig.font.getHeight() + 2);
        // The height fits the larger of the 50 px avatar and three text lines, plus a 10 px
        // margin. For example, a 16 px bold font and a 14 px font give 16 + 2*16 = 48, so max(50,
        // 48) + 10 = 60.
        this.height = Math.max(this.avatarSize, textHeight) + 10;
    }

    private String buttonLabel() {
        Account me = MainCanvas.instance.currentUser;
        // The user's own profile is recognised by nickname.
        if (me != null && this.name.equals(me.nickname)) {
            return "编辑资料";
        }
        // Relations 1 and 3 both include following, so the button offers to unfollow.
        return this.relation == 1 || this.relation == 3 ? "取消关注" : "关注博主";
    }

    private String relationText() {
        switch (this.relation) {
            case 1:
                return "已关注";
            case 2:
                return "已关注你";
            case 3:
                return "互相关注";
            default:
                return "";
        }
    }

    public final void onFire() {
        // The owner receives button 0 and the label, and the label tells which action is meant.
        this.owner.onResult(0, this.buttonLabel());
    }

    public final void paint(Graphics g, int left, int top) {
        // The position comes from the x and y fields, not from the left and top arguments.
        int ax = this.x + 5;
        int ay = this.y + 5;
        if (this.avatar != null) {
            g.drawImage(this.avatar, ax, ay, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(ThemeColors.getInstance().colorSnow);
            g.fillRect(ax, ay, this.avatarSize, this.avatarSize);
        }
        int tx = ax + this.avatarSize + 8;
        int ty = ay;
        g.setColor(ThemeColors.getInstance().colorTextMain);
        g.setFont(AppConfig.boldFont);
        g.drawString(this.name, tx, ty, Graphics.TOP | Graphics.LEFT);
        ty += AppConfig.boldFont.getHeight() + 2;
        g.setFont(AppConfig.font);
        // trim drops the joining space when gender or location is empty.
        g.drawString((this.gender + " " + this.location).trim(), tx, ty, Graphics.TOP | Graphics.LEFT);
        ty += AppConfig.font.getHeight() + 2;
        g.setColor(ThemeColors.getInstance().colorSlateGray);
        g.drawString(this.relationText(), tx, ty, Graphics.TOP | Graphics.LEFT);
        String label = this.buttonLabel();
        int bw = AppConfig.font.stringWidth(label) + 12;
        int bh = AppConfig.font.getHeight() + 6;
        // The button is right-aligned with a 5 px margin on the relation line. It starts 3 px
        // above the text and is 6 px taller than the font.
        int bx = this.x + this.width - bw - 5;
        g.setColor(this.active ? ThemeColors.getInstance().colorBlueHighlight : ThemeColors.getInstance().colorNavy);
        g.fillRoundRect(bx, ty - 3, bw, bh, 6, 6);
        g.setColor(0xFFFFFF);
        g.drawString(label, bx + 6, ty, Graphics.TOP | Graphics.LEFT);
    }
}

/*
 * Holds a user's profile, session and list-display state in public mutable fields, plus two
 * helpers: one derives an eight-character lowercase signature from uid, password and
 * AppConfig.signKey, and one decides whether two accounts refer to the same user.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Account {


   public String userId = "";
   public String password;
   /**
    * Defaults to empty, which isSameUser treats like null, so an account with no phone never
    * matches on phone.
    */
   public String phone = "";
   public String avatarUrl;
   public String imageUrl;
   public String signature;
   public int age;
   public boolean verified;
   public String email;
   public Image avatar;
   public String remark;
   public String followers = "0";
   public String birthday;
   public String location;
   public String delimiter = " ";
   public int selectedIndex = -1;
   public String followingCount = "0";
   public String fansCount = "0";
   public String weiboCount = "0";
   public String description = "";
   public String website;
   public String school;
   public int level = 0;
   public String title = "";
   public String summary = "";
   public boolean selected = false;
   public String uid = "";
   public String username;
   public String nickname;
   public String sid;
   public String gsid;
   public String homeUrl;
   public boolean active;
   public int recordId;
   public String gender = "";
   public String province;
   public int relation;
   public int vipLevel;
   public boolean found;
   public int category;
   public String distance;
   public String rightLabel = "";
   public String followPrefix;
   public String reason;

   /**
    * Hashes uid, password and the sign key joined in that order, so a change to any of them
    * changes the signature; a null uid or password is appended by StringBuffer as the text null.
    */
   public final void computeSignature() {
      String hash = new Hasher().hash((new StringBuffer()).append(this.uid).append(this.password).append(AppConfig.signKey).toString());
      // the signature is made of selected characters of the hash
      StringBuffer picked = new StringBuffer();
      // The hash must be at least 28 characters long because position 27 is read; a shorter one
      // throws StringIndexOutOfBoundsException before signature is assigned.
      picked.append(hash.charAt(1));
      picked.append(hash.charAt(5));
      picked.append(hash.charAt(2));
      picked.append(hash.charAt(10));
      picked.append(hash.charAt(17));
      picked.append(hash.charAt(9));
      picked.append(hash.charAt(25));
      picked.append(hash.charAt(27));
      this.signature = picked.toString().toLowerCase();
   }

   /**
    * Checks uid, then email, then phone, and returns true at the first that is non-empty and equal
    * on both sides; two accounts with empty uids but the same email match, while two with all
    * three empty never do.
    */
   public final boolean isSameUser(Account other) {
      if(other == null) {
         return false;
      }
      if(other.uid != null && !other.uid.equals("") && this.uid != null && !this.uid.equals("") && this.uid.equals(other.uid)) {
         return true;
      }
      if(other.email != null && !other.email.equals("") && this.email != null && !this.email.equals("") && this.email.equals(other.email)) {
         return true;
      }
      if(other.phone != null && !other.phone.equals("") && this.phone != null && !this.phone.equals("") && this.phone.equals(other.phone)) {
         return true;
      }
      return false;
   }
}

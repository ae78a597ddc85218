/*
 * Keeps the list of saved accounts and talks to the server for login, profile edits, phone
 * registration and a one-time install log. Each public request method calls the app's network
 * loader with a numeric type (0 login, 1 edit, 2 phone-number lookup, 3 free registration, 4
 * install log) and this manager as the callback. When bytes arrive, onData stores the request in
 * currentRequest and hands the bytes to the response parser together with this manager.
 * handleResponse then picks a handler by the stored request's type, so onData must run before
 * handleResponse. Handlers update app.currentUser, the record store and the screen, and clear the
 * connecting state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.sina.weibo.MainCanvas;

/**
 * Receives network callbacks for its own requests and keeps account records in step with the
 * in-memory list; every record has the same field order, written by saveAccount,
 * writeAccountRecord and saveCurrentAccount and read back by loadAccounts.
 */
public final class AccountManager implements DataCallback, Loadable {
    /**
     * Saved accounts in display order; saveAccount puts a new account at index 0, so the newest
     * account comes first, and removeAccount takes an index into this list.
     */
    public Vector accounts = new Vector();
    private MainCanvas app;
    /**
     * Keeps the URL from a phone-number lookup reply so that a later failed free registration can
     * prompt with it instead of asking the server again.
     */
    private MobileInfo mobileInfo = new MobileInfo();
    /**
     * Set by onData before parsing, and read by handleResponse and the login handler; it stays
     * null until the first data callback.
     */
    private NetRequest currentRequest = null;

    /**
     * Writes a single boolean record to the encryption-flag store when none is found, and replaces
     * the first record if the store already has some; load failures are ignored. Accounts found
     * before that flag existed are loaded with hasPassword false, which makes loadAccounts rewrite
     * them in the encrypted form; once the flag exists, accounts load with hasPassword true.
     */
    public AccountManager(MainCanvas app) {
        this.app = app;

        // ensure encryption record exists
        if (!HotWordList.hasEncryptionStore()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeBoolean(true);
            } catch (IOException e) {
            }
            byte[] data = baos.toByteArray();
            try {
                RecordStore store = RecordStore.openRecordStore("sinaencrption", true);
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    RecordEnumeration re = store.enumerateRecords(null, null, false);
                    store.setRecord(re.nextRecordId(), data, 0, data.length);
                }
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }

            // No account store at all means there is nothing to load or migrate, so the list stays
            // empty.
            if (HotWordList.hasAccountStore()) {
                loadAccounts(false);
            }
        } else {
            loadAccounts(true);
        }
    }

    /**
     * Sends the login as a POST body, not in the URL; the reply comes back through onData as
     * request type 0 and is handled by handleLoginResponse.
     */
    public final void login(String username, String password) {
        app.currentUser = new Account();
        app.currentUser.username = username;
        app.currentUser.password = password;
        // Must come before the body is built, because the signature computed here is appended as
        // the s parameter.
        app.currentUser.computeSignature();

        StringBuffer post = new StringBuffer();
        post.append("u=").append(UrlEncoder.encode(username, "UTF-8"));
        post.append("&p=");
        // The password is RSA-encrypted first and then URL-encoded, since the encrypted text may
        // hold characters that are not allowed in a form body.
        post.append(UrlEncoder.encode(FollowPageLoader.rsaEncrypt(password), "UTF-8"));

        post.append("&c=").append(AppConfig.channel).append("&s=");
        post.append(app.currentUser.signature);
        post.append("&flag=1");

        app.setConnecting(true);
        // Connecting is set to true before submitting; handleLoginResponse or onError sets it back
        // to false.
        app.networkLoader.submitRequest(0, 0, AppConfig.baseUrl + "login.php", post.toString(), this, NetworkQueue.DEFAULT_FLAGS);
    }

    /**
     * Sends at most one install log: once the server confirms it, handleResultResponse stores the
     * logged marker in coverType and later calls return here at once.
     */
    public final void sendInstallLog(String imei, String imsi) {
        if (AppConfig.coverTypeLogged.equals(AppConfig.coverType))
            return;
        // With neither identifier there is nothing worth sending, so the install is marked as
        // logged and saved without any request.
        if ((imei == null || imei.equals("")) && (imsi == null || imsi.equals(""))) {
            System.out.println("Failed to get neither IMEI nor IMSI.");
            AppConfig.coverType = AppConfig.coverTypeLogged;
            HotWordList.saveConfig();
        } else {
            System.out.println("Sending log message.");
            StringBuffer sb = new StringBuffer();
            sb.append("?act=install");
            if (imei != null && !imei.equals(""))
                sb.append("&imei=").append(imei);
            if (imsi != null && !imsi.equals(""))
                sb.append("&imsi=").append(imsi);
            if (AppConfig.mobileType != null && !AppConfig.mobileType.equals(""))
                sb.append("&mobile_type=").append(AppConfig.mobileType);
            if (!"unknow".equals(""))
                sb.append("&agency=").append("unknow");
            // A blank or missing coverType counts as a new install and anything else as a cover
            // install. For example imei "123", no imsi, mobileType "X" and coverType "" give
            // "?act=install&imei=123&mobile_type=X&agency=unknow&type=NEW".
            if (AppConfig.coverType == null || AppConfig.coverType.trim().length() <= 0)
                sb.append("&type=").append("NEW");
            else
                sb.append("&type=").append("COVER");
            // Sent as a GET with the parameters in the URL; request type 4 sends the reply to
            // handleResultResponse.
            app.networkLoader.submitRequest(4, 0, AppConfig.baseUrl + "deallog.php" + sb.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
        }
    }

    /**
     * Sends every field in the query string of a GET and uses the current user's sid and gsid from
     * the last login or registration; the reply is handled as type 1 by handleEditResponse.
     */
    public final void editUserInfo(String nick, int gender, String intro) {
        StringBuffer params = new StringBuffer();
        params.append("sid=").append(app.currentUser.sid);
        params.append("&gsid=").append(app.currentUser.gsid);
        params.append("&gender=").append(gender);
        params.append("&nick=").append(UrlEncoder.encode(nick, "UTF-8"));
        if (intro != null) {
            params.append("&intro=").append(UrlEncoder.encode(intro, "UTF-8"));
        }
        params.append("&c=").append(AppConfig.channel).append("&s=");
        // The static computeSignature fills MainCanvas.signature from the uid, so it has to run
        // before that field is appended on the next line.
        MainCanvas.computeSignature(app.currentUser.uid);
        params.append(MainCanvas.signature);

        app.setConnecting(true);
        // Nick and intro are URL-encoded above, while the sid, gsid and numeric gender go in as
        // they are.
        app.networkLoader.submitRequest(1, 0, AppConfig.baseUrl + "edituserinfo.php?" + params.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
    }

    /**
     * Without a portrait this behaves like editUserInfo; with one, the text fields stay in the URL
     * and a multipart body carries the gsid, the JPEG bytes and the user agent in a POST.
     */
    public final void editUserInfoWithPortrait(String nick, int gender, String intro, byte[] portraitData) {
        StringBuffer params = new StringBuffer();
        params.append("sid=").append(app.currentUser.sid);
        params.append("&gsid=").append(app.currentUser.gsid);
        params.append("&gender=").append(gender);
        params.append("&nick=").append(UrlEncoder.encode(nick, "UTF-8"));
        if (intro != null) {
            params.append("&intro=").append(UrlEncoder.encode(intro, "UTF-8"));
        }
        // The body is gsid part, portrait header, raw image bytes, ua part, then the closing
        // boundary. Each part after the first starts with CRLF, so the data before it is ended by
        // that CRLF and not by a separator of its own.
        if (portraitData != null) {
            StringBuffer boundary = new StringBuffer();
            boundary.append("-----------------------------7d33a816d302b6");

            StringBuffer gsidPart = new StringBuffer();
            gsidPart.append(boundary.toString());
            gsidPart.append("\r\nContent-Disposition: form-data; name=\"gsid\"");
            gsidPart.append("\r\n\r\n");
            gsidPart.append(app.currentUser.gsid);
            byte[] gsidPartBytes = gsidPart.toString().getBytes();

            StringBuffer portraitHeader = new StringBuffer();
            // The filename sent is fixed whatever the image is; the content type announces JPEG,
            // so portraitData is expected to be JPEG bytes.
            portraitHeader.append("\r\n").append(boundary.toString());
            portraitHeader.append("\r\nContent-Disposition: form-data; name=\"portrait\"; filename=\"flower.jpg\"");
            portraitHeader.append("\r\nContent-Type: image/jpeg");
            portraitHeader.append("\r\n\r\n");
            byte[] portraitHeaderBytes = portraitHeader.toString().getBytes();

            StringBuffer uaPart = new StringBuffer();
            uaPart.append("\r\n").append(boundary.toString());
            uaPart.append("\r\nContent-Disposition: form-data; name=\"ua\"");
            uaPart.append("\r\n\r\n");
            uaPart.append(AppConfig.userAgent);
            byte[] uaPartBytes = uaPart.toString().getBytes();

            StringBuffer trailer = new StringBuffer();
            // The closing boundary ends with two dashes, which marks the last part of a multipart
            // body.
            trailer.append("\r\n").append(boundary.toString()).append("--\r\n");
            byte[] trailerBytes = trailer.toString().getBytes();

            // getBytes() uses the platform default encoding, so the byte lengths, not the string
            // lengths, set the offsets. For example parts of 80, 120, 1000, 60 and 50 bytes give a
            // 1310-byte payload with the image at 200, ua at 1200 and the trailer at 1260.
            byte[] payload = new byte[gsidPartBytes.length + portraitHeaderBytes.length + portraitData.length + uaPartBytes.length + trailerBytes.length];
            System.arraycopy(gsidPartBytes, 0, payload, 0, gsidPartBytes.length);
            System.arraycopy(portraitHeaderBytes, 0, payload, gsidPartBytes.length, portraitHeaderBytes.length);
            // Each destination offset is the sum of the lengths of all earlier pieces; adding or
            // reordering a part means changing every later offset.
            System.arraycopy(portraitData, 0, payload, gsidPartBytes.length + portraitHeaderBytes.length, portraitData.length);
            System.arraycopy(uaPartBytes, 0, payload, gsidPartBytes.length + portraitHeaderBytes.length + portraitData.length, uaPartBytes.length);
            System.arraycopy(trailerBytes, 0, payload, gsidPartBytes.length + portraitHeaderBytes.length + portraitData.length + uaPartBytes.length, trailerBytes.length);

            app.setConnecting(true);
            // The multipart request adds no channel or signature parameters; its reply is still
            // handled as type 1.
            app.networkLoader.postData(1, AppConfig.baseUrl + "edituserinfo.php?" + params.toString(), payload, this, null);
        } else {
            // Channel and signature are added only on this path, the same way as in editUserInfo.
            params.append("&c=").append(AppConfig.channel).append("&s=");
            MainCanvas.computeSignature(app.currentUser.uid);
            params.append(MainCanvas.signature);

            app.setConnecting(true);
            app.networkLoader.submitRequest(1, 0, AppConfig.baseUrl + "edituserinfo.php?" + params.toString(), null, this, NetworkQueue.DEFAULT_FLAGS);
        }
    }

    /**
     * Fills app.currentUser from the reply's child nodes. Returns false when the root is not rss
     * or anything throws, and true once the reply has been dealt with, including when a captcha
     * takes over.
     */
    private boolean handleLoginResponse(XmlNode root) {
        try {
            if (!root.getTagName().equals("rss")) return false;
            Vector children = root.getChildren();
            String errorMessage = null;
            String errorUrl = null;
            // Success is assumed until an errno node appears, so a reply with no errno counts as a
            // successful login.
            int success = 1;
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    XmlNode node = (XmlNode) children.elementAt(i);
                    if (node.getTagName().equals("gsid")) {
                        app.currentUser.gsid = node.getText();
                    } else if (node.getTagName().equals("errno")) {
                        success = 0;
                    } else if (node.getTagName().equals("errmsg")) {
                        errorMessage = node.getText();
                    } else if (node.getTagName().equals("errurl")) {
                        errorUrl = node.getText();
                    } else if (node.getTagName().equals("sid")) {
                        app.currentUser.sid = node.getText();
                    } else if (node.getTagName().equals("status")) {
                        if ("1".equals(node.getText())) {
                            app.currentUser.active = true;
                        } else {
                            app.currentUser.active = false;
                        }
                    } else if (node.getTagName().equals("nick")) {
                        app.currentUser.nickname = node.getText();
                    } else if (node.getTagName().equals("uid")) {
                        app.currentUser.uid = node.getText();
                    } else if (node.getTagName().equals("url")) {
                        app.currentUser.homeUrl = node.getText();
                    } else if (node.getTagName().equals("annotations")) {
                        // errorMessage holds only an errmsg that came before this node in document
                        // order. When the captcha loader accepts the parameters it handles the
                        // flow itself, and this method returns at once, skipping the resets, the
                        // save and clearing the connecting state.
                        if (app.getDataManager().getCaptchaLoader().parseCaptchaParams(errorMessage, node.getChildren(), currentRequest)) {
                            return true;
                        }
                    }
                    node.reset();
                }
            }
            root.reset();
            // On success the account is saved, or merged with a saved account for the same user.
            // Active users go to page 36 and inactive ones to page 70, keeping the current page's
            // flags. On failure an error URL is offered first, and only without one is the plain
            // message shown.
            if (success != 0) {
                saveAccount(app.currentUser);
                if (app.currentUser.active) {
                    if (app.currentUser.uid != null) {
                        MainCanvas.computeSignature(app.currentUser.uid);
                    }
                    // Assumes the current page is a BasePage; any other page makes the cast throw,
                    // the catch returns false, and connecting is not cleared.
                    ItemData target = new ItemData(((BasePage) app.currentPage).flags, 36);
                    app.navigateTo(target);
                } else {
                    ItemData target = new ItemData(((BasePage) app.currentPage).flags, 70);
                    app.navigateTo(target);
                }
            } else if (errorUrl != null && !"".equals(errorUrl)) {
                app.showConfirmAction(errorMessage, errorUrl);
            } else if (errorMessage != null && !"".equals(errorMessage)) {
                app.showMessage(errorMessage);
            }
            app.setConnecting(false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Success is counted only when a result node reads "1", and the follow-up depends on which
     * page sent the edit.
     */
    private boolean handleEditResponse(XmlNode root) {
        try {
            if (!root.getTagName().equals("rss")) return false;
            Vector children = root.getChildren();
            int success = 0;
            String errorMessage = null;
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    XmlNode node = (XmlNode) children.elementAt(i);
                    if (node.getTagName().equals("errno")) {
                        success = 0;
                    } else if (node.getTagName().equals("errmsg")) {
                        errorMessage = node.getText();
                    } else if (node.getTagName().equals("sid")) {
                        app.currentUser.sid = node.getText();
                    } else if (node.getTagName().equals("result")) {
                        if ("1".equals(node.getText())) {
                            success = 1;
                        } else {
                            success = 0;
                        }
                    }
                    node.reset();
                }
            }
            root.reset();
            // On the profile page the edited profile is saved to the page and the record and the
            // previous screen comes back. On the activation page the user is marked active and
            // saved, then sent to page 36 with 70 as the first ItemData value.
            if (success != 0) {
                if (app.currentPage instanceof EditProfilePage) {
                    app.showMessage("修改资料成功！");
                    ((EditProfilePage) app.currentPage).saveProfile();
                    saveCurrentAccount();
                    app.restoreScreen(true);
                } else if (app.currentPage instanceof ActivateAccountPage) {
                    app.currentUser.active = true;
                    ((ActivateAccountPage) app.currentPage).refresh();
                    saveCurrentAccount();
                    ItemData target = new ItemData(70, 36);
                    app.navigateTo(target);
                }
            } else if (errorMessage != null && !"".equals(errorMessage)) {
                app.showMessage(errorMessage);
            }
            app.setConnecting(false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handles the phone-number lookup that handleRegisterResponse starts; the cmcc value is kept
     * in mobileInfo.url for later registration attempts.
     */
    private boolean handleMobileResponse(XmlNode root) {
        try {
            if (!root.getTagName().equals("rss")) return false;
            Vector children = root.getChildren();
            String errorMessage = null;
            // Here the counter is raised by an errno node, so zero means no error was reported and
            // the URL prompt is shown.
            int success = 0;
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    XmlNode node = (XmlNode) children.elementAt(i);
                    if (node.getTagName().equals("errno")) {
                        success = 1;
                    } else if (node.getTagName().equals("errmsg")) {
                        errorMessage = node.getText();
                    } else if (node.getTagName().equals("cmcc")) {
                        mobileInfo.url = node.getText();
                    }
                    node.reset();
                }
            }
            // A failing reset of the root only prints its trace, so the prompt or message and
            // clearing the connecting state still happen.
            try {
                root.reset();
            } catch (RuntimeException re) {
                re.printStackTrace();
            }
            if (success == 0) {
                app.showUrlPrompt(mobileInfo.url);
            } else if (errorMessage != null && !"".equals(errorMessage)) {
                app.showMessage(errorMessage);
            }
            app.setConnecting(false);
            // Returns false whether the reply showed a prompt or an error message.
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a fresh Account from the reply, and only a non-empty gsid decides success; errno and
     * errmsg nodes do not change the outcome.
     */
    private boolean handleRegisterResponse(XmlNode root) {
        try {
            if (!root.getTagName().equals("rss")) return false;
            Vector children = root.getChildren();
            int success = 0;
            Account newAccount = new Account();
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    XmlNode node = (XmlNode) children.elementAt(i);
                    if (node.getTagName().equals("errno")) {
                        success = 0;
                    } else if (node.getTagName().equals("errmsg")) {
                        node.getText();
                    } else if (node.getTagName().equals("gsid")) {
                        newAccount.gsid = node.getText();
                    } else if (node.getTagName().equals("uid")) {
                        newAccount.uid = node.getText();
                    } else if (node.getTagName().equals("pwd")) {
                        newAccount.password = node.getText();
                    }
                    node.reset();
                }
            }
            root.reset();

            // On success the new account replaces app.currentUser before its signature is computed
            // and it is saved, so saveAccount sees the uid and gsid from the reply.
            if (newAccount.gsid != null && !newAccount.gsid.equals("")) {
                success = 1;
                app.currentUser = newAccount;
                app.currentUser.computeSignature();
                saveAccount(app.currentUser);
            }

            if (success != 0) {
                app.showMessage("手机号注册成功,密码为手机号后6位!");
                ItemData target = new ItemData(71, 70);
                app.navigateTo(target);
                app.setConnecting(false);
            } else {
                // After a failure a known URL is prompted straight away. Otherwise a type 2 lookup
                // is sent, its handler fills mobileInfo.url, and the next failed attempt uses that
                // URL without another request.
                if (mobileInfo.url != null && !"".equals(mobileInfo.url)) {
                    app.setConnecting(false);
                    app.showUrlPrompt(mobileInfo.url);
                } else {
                    app.networkLoader.submitRequest(2, 0, AppConfig.baseUrl + "getwmsmsnum.php?", null, this, NetworkQueue.DEFAULT_FLAGS);
                    app.setConnecting(true);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Routes a parsed reply by the type of the request that onData last stored; any type other
     * than 0 to 4 returns false.
     */
    public final boolean handleResponse(XmlNode root) {
        // A request cancelled after its data arrived is reported as handled, so its reply changes
        // nothing.
        if (currentRequest.isCancelled()) return true;
        int type = currentRequest.getType();
        switch (type) {
            case 0:
                return handleLoginResponse(root);
            case 1:
                return handleEditResponse(root);
            case 2:
                return handleMobileResponse(root);
            case 3:
                return handleRegisterResponse(root);
            case 4:
                return handleResultResponse(root);
            default:
                return false;
        }
    }

    /**
     * A network failure clears the connecting state and shows the loader's message, whatever the
     * request type.
     */
    public final void onError(NetRequest task, String msg) {
        app.setConnecting(false);
        app.showMessage(msg);
    }

    /**
     * An IOException from parsing is reported as false.
     */
    public final boolean onData(NetRequest task, byte[] data) {
        try {
            // Stored before the cancel check, so handleResponse and the captcha code always see
            // the request whose data is being parsed.
            currentRequest = task;
            if (task.isCancelled()) return true;
            return app.responseParser.parse(data, this);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads every account record in store order into accounts. hasPassword true means the stored
     * gsid is encrypted and is decrypted here; false means it is stored as plain text.
     */
    private void loadAccounts(boolean hasPassword) {
        try {
            RecordStore store = RecordStore.openRecordStore("sinaweiboaccount", true);
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return;
            }
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                Account account = new Account();
                account.recordId = re.nextRecordId();
                // a record that can't be read is skipped; the others still load
                try {
                    byte[] data = store.getRecord(account.recordId);
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bais);
                    // The read order must match the write order used by saveAccount,
                    // writeAccountRecord and saveCurrentAccount, or every later field is misread.
                    account.uid = dis.readUTF();
                    account.username = dis.readUTF();
                    account.password = dis.readUTF();
                    // If reading the gsid fails, the error is printed and reading goes on with the
                    // following fields instead of dropping the whole record.
                    try {
                        account.gsid = dis.readUTF();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    account.nickname = dis.readUTF();
                    account.signature = dis.readUTF();
                    account.homeUrl = dis.readUTF();
                    account.active = dis.readBoolean();
                    account.avatarUrl = dis.readUTF();
                    account.phone = dis.readUTF();
                    account.sid = dis.readUTF();
                    dis.close();
                    // The decrypt runs after the stream is closed, on the string already read, so
                    // a failure here drops only this record.
                    if (hasPassword) {
                        account.gsid = StringCipher.decrypt(account.gsid, AppConfig.cipherKey);
                    }
                    accounts.addElement(account);
                    // Plain-text records are always rewritten, and encrypted ones only when they
                    // still hold a password. writeAccountRecord stores an empty password and an
                    // encrypted gsid, so after one load no record keeps a password or a plain
                    // gsid.
                    if (!hasPassword || account.password != null && !"".equals(account.password)) {
                        account.password = "";
                        writeAccountRecord(account);
                    }
                } catch (Exception e) {
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites the existing record of app.currentUser in place using its recordId, with the
     * shared field layout; it adds no record and leaves the accounts list as it is.
     */
    private void saveCurrentAccount() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(app.currentUser.uid);
            dos.writeUTF(app.currentUser.username);
            // The password field is always written empty, so passwords are never stored; the gsid,
            // which is kept encrypted, is what is saved instead.
            dos.writeUTF("");
            if (app.currentUser.gsid != null) {
                dos.writeUTF(StringCipher.encrypt(app.currentUser.gsid, AppConfig.cipherKey));
            } else {
                dos.writeUTF("");
            }
            if (app.currentUser.nickname != null) {
                dos.writeUTF(app.currentUser.nickname);
            } else {
                dos.writeUTF("");
            }
            if (app.currentUser.signature != null) {
                dos.writeUTF(app.currentUser.signature);
            } else {
                dos.writeUTF("");
            }
            if (app.currentUser.homeUrl != null) {
                dos.writeUTF(app.currentUser.homeUrl);
            } else {
                dos.writeUTF("");
            }
            dos.writeBoolean(app.currentUser.active);
            if (app.currentUser.avatarUrl != null) {
                dos.writeUTF(app.currentUser.avatarUrl);
            } else {
                dos.writeUTF("");
            }
            if (app.currentUser.phone != null) {
                dos.writeUTF(app.currentUser.phone);
            } else {
                dos.writeUTF("");
            }
            if (app.currentUser.sid != null) {
                dos.writeUTF(app.currentUser.sid);
            } else {
                dos.writeUTF("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = baos.toByteArray();
        try {
            baos.close();
            RecordStore store = RecordStore.openRecordStore("sinaweiboaccount", true);
            // setRecord needs the record to exist already; failures, including an unknown
            // recordId, are printed and ignored.
            store.setRecord(app.currentUser.recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges with a saved account when isSameUser matches, reusing its record and list slot;
     * otherwise it appends a new record and puts the account first in the list.
     */
    private void saveAccount(Account newAccount) {
        for (int i = 0; i < accounts.size(); i++) {
            Account existing = (Account) accounts.elementAt(i);
            // Only the first match is replaced, so a list that already holds duplicates keeps the
            // later ones.
            if (existing.isSameUser(newAccount)) {
                newAccount.recordId = existing.recordId;
                accounts.setElementAt(newAccount, i);
                writeAccountRecord(newAccount);
                return;
            }
        }
        // Reached only when no saved account matches; a missing username is replaced by the uid so
        // the record always has a name to show.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(newAccount.uid);
            if (newAccount.username == null) newAccount.username = newAccount.uid;
            dos.writeUTF(newAccount.username);
            dos.writeUTF("");
            if (newAccount.gsid != null) {
                dos.writeUTF(StringCipher.encrypt(newAccount.gsid, AppConfig.cipherKey));
            } else {
                dos.writeUTF("");
            }
            if (newAccount.nickname != null) {
                dos.writeUTF(newAccount.nickname);
            } else {
                dos.writeUTF("");
            }
            if (newAccount.signature != null) {
                dos.writeUTF(newAccount.signature);
            } else {
                dos.writeUTF("");
            }
            String homeUrl = newAccount.homeUrl;
            if (homeUrl == null) homeUrl = "";
            dos.writeUTF(homeUrl);
            dos.writeBoolean(newAccount.active);
            if (newAccount.avatarUrl != null) {
                dos.writeUTF(newAccount.avatarUrl);
            } else {
                dos.writeUTF("");
            }
            if (newAccount.phone != null) {
                dos.writeUTF(newAccount.phone);
            } else {
                dos.writeUTF("");
            }
            if (newAccount.sid != null) {
                dos.writeUTF(newAccount.sid);
            } else {
                dos.writeUTF("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = baos.toByteArray();
        try {
            baos.close();
            RecordStore store = RecordStore.openRecordStore("sinaweiboaccount", true);
            newAccount.recordId = store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
        // The account is inserted even if addRecord failed, and then keeps whatever recordId it
        // had before.
        accounts.insertElementAt(newAccount, 0);
    }

    /**
     * Rewrites one existing record with the shared layout: empty password, encrypted gsid, and ""
     * for each missing optional field. A missing username is set to the uid in the object as well
     * as in the record.
     */
    private static void writeAccountRecord(Account account) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(account.uid);
            if (account.username == null) account.username = account.uid;
            dos.writeUTF(account.username);
            // An empty password keeps this writer in step with the migration in loadAccounts.
            dos.writeUTF("");
            if (account.gsid != null) {
                dos.writeUTF(StringCipher.encrypt(account.gsid, AppConfig.cipherKey));
            } else {
                dos.writeUTF("");
            }
            if (account.nickname != null) {
                dos.writeUTF(account.nickname);
            } else {
                dos.writeUTF("");
            }
            if (account.signature != null) {
                dos.writeUTF(account.signature);
            } else {
                dos.writeUTF("");
            }
            String homeUrl = account.homeUrl;
            if (homeUrl == null) homeUrl = "";
            dos.writeUTF(homeUrl);
            dos.writeBoolean(account.active);
            if (account.avatarUrl != null) {
                dos.writeUTF(account.avatarUrl);
            } else {
                dos.writeUTF("");
            }
            if (account.phone != null) {
                dos.writeUTF(account.phone);
            } else {
                dos.writeUTF("");
            }
            if (account.sid != null) {
                dos.writeUTF(account.sid);
            } else {
                dos.writeUTF("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = baos.toByteArray();
        try {
            baos.close();
            RecordStore store = RecordStore.openRecordStore("sinaweiboaccount", true);
            store.setRecord(account.recordId, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * An index outside the list throws from elementAt before anything is changed. Otherwise the
     * list entry goes first, then the stored record, then the per-user stores named after the
     * username.
     */
    public final void removeAccount(int index) {
        Account account = (Account) accounts.elementAt(index);
        accounts.removeElementAt(index);
        // Removing the last account also clears the saved account settings and flags, so the app
        // starts as if no one had logged in.
        if (accounts.size() == 0) {
            AppConfig.clearAccountData();
            HotWordList.resetAccountFlags();
        }
        app.resetScreen(71, 0);
        try {
            RecordStore store = RecordStore.openRecordStore("sinaweiboaccount", true);
            // An empty store means there is no record to delete, and the method returns before it
            // touches the per-user stores.
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return;
            } else {
                store.deleteRecord(account.recordId);
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each per-user store is deleted in its own try, so a missing store does not stop the
        // other from being deleted.
        try {
            RecordStore.deleteRecordStore(account.username);
        } catch (Exception e) {
        }
        try {
            RecordStore.deleteRecordStore("HEAD" + account.username);
        } catch (Exception e) {
        }
    }

    /**
     * The reply comes back as type 3, and handleRegisterResponse either logs in the new account or
     * moves on to the phone-number lookup.
     */
    public final void requestFreeRegister() {
        app.networkLoader.submitRequest(3, 0, AppConfig.baseUrl + "wlreg.php?s=free", null, this, NetworkQueue.DEFAULT_FLAGS);
        app.setConnecting(true);
    }

    /**
     * Confirms the install log: only a result node whose text is "1" stores the logged marker,
     * which stops sendInstallLog from sending again. Other nodes are only reset.
     */
    private static boolean handleResultResponse(XmlNode root) {
        try {
            if (!root.getTagName().equals("rss")) return false;
            Vector children = root.getChildren();
            if (children != null) {
                for (int i = 0; i < children.size(); i++) {
                    XmlNode node = (XmlNode) children.elementAt(i);
                    // The errno, errmsg and sid checks never change the outcome, because a node
                    // named result cannot have any of those names.
                    if (!node.getTagName().equals("errno") && !node.getTagName().equals("errmsg")
                            && !node.getTagName().equals("sid") && node.getTagName().equals("result")
                            && "1".equals(node.getText())) {
                        AppConfig.coverType = AppConfig.coverTypeLogged;
                        HotWordList.saveConfig();
                    }
                    node.reset();
                }
            }
            root.reset();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

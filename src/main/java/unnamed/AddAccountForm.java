/*
 * Builds a form with a logo title bar and a scrolling list that holds an account editor, a
 * password editor and a fixed notice. On mapped key 5 it checks the entry and passes it to the
 * account store to log in. One fixed username and password pair shows the version and channel code
 * in a message instead. Mapped key 6 returns to the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import com.sina.weibo.MainCanvas;

public final class AddAccountForm extends BasePage {
    private AccountManager accountStore;
    private TextEditor accountField;
    private TextEditor passwordField;

    public AddAccountForm(MainCanvas host, AccountManager accountStore, boolean showMore) {
        super(host);
        this.flags = 31;
        this.accountStore = accountStore;
        boolean registered = false;
        
        release();

        LogoTitleBar titleBar = new LogoTitleBar("添加已有帐号");
        titleBar.setX(0);
        titleBar.setY(0);
        titleBar.setWidth(AppConfig.screenWidth);
        container.addItem(titleBar);
        // The list fills the space between the title bar and the soft-key bar.
        this.overlay = new ItemListView(AppConfig.screenWidth, AppConfig.screenHeight - titleBar.getHeight() - AppConfig.softKeyBarHeight);
        overlay.setY(titleBar.getHeight());
        container.addItem(overlay);

        if (accountField == null) {
            accountField = new TextEditor("手机号/电子邮箱/会员帐号：", null, 40, 0);
            accountField.setX(10);
            accountField.setY(30);
            passwordField = new TextEditor("密码：", null, 16, TextField.PASSWORD);
            passwordField.setX(10);
            // The password editor is placed directly below the account editor using that editor's
            // height; input is masked and capped at 16 characters.
            passwordField.setY(30 + accountField.getHeight());
        }

        overlay.addItem(accountField);
        overlay.addItem(passwordField);
        
        if (registered) {
            TextItem notice = new TextItem("\n 恭喜你,注册成功! \n\n 帐号: 手机号 \n 密码: 手机号后6位");
            overlay.addItem(notice);
        } else {
            TextItem notice = new TextItem("\n 手机号注册用户请注意！\n\n 帐号: 手机号 \n 密码: 手机号后6位");
            overlay.addItem(notice);
        }
        
        overlay.scrollToEdge((byte) 1);
    }

    public final void paint(Graphics g) {
        container.paint(g);
        ScreenPainter.drawSoftKeyBarFull(g,"保存", "返回",null, host.unreadHint, true);
    }

    public final void handleKey(int key) {
        switch (ScreenPainter.mapKeyCode(key)) {
        case 5:
            // The username is trimmed but the password is taken as typed, so spaces around it
            // count.
            String username = accountField.getText().trim();
            String password = passwordField.getText();
            boolean isSpecial = false;
            if (username != null && username.equals("showwm") && password != null
                    && password.equals("sina2012")) {
                StringBuffer sb = new StringBuffer();
                sb.append("版本");
                sb.append("=");
                // A null version leaves nothing after the equals sign.
                if (AppConfig.currentVersion != null) {
                    sb.append(AppConfig.currentVersion);
                }
                sb.append(";");
                sb.append("渠道号");
                sb.append("=");
                sb.append(AppConfig.channelCode);
                host.showMessage(sb.toString());
                isSpecial = true;
            }
            if (!isSpecial) {
                if (username.length() != 0 && password.length() != 0) {
                    for (int i = 0; i < accountStore.accounts.size(); i++) {
                        Account account = (Account) accountStore.accounts.elementAt(i);
                        // Each stored account is checked for an exact, case-sensitive match with
                        // the trimmed username. A match shows a message and stops before any
                        // login.
                        if (account.username.equals(username)) {
                            host.showMessage("该帐户已存在！");
                            return;
                        }
                    }
                    accountStore.login(username, password);
                } else {
                    host.showMessage("用户名和密码不能为空！");
                }
            }
            return;
        case 6:
            host.restoreScreen(false);
            return;
        }
        super.handleKey(key);
    }
}

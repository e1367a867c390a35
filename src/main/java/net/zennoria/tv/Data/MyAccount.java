/*
 * Keeps the signed-in account in static fields and mirrors its token into the HTTP header used by
 * HttpUtils. When a new account object lacks a phone number or token, setAccount copies the ones
 * remembered from earlier accounts into it before storing it.
 */
package net.zennoria.tv.Data;

import net.zennoria.tv.net.HttpUtils;
import net.zennoria.tv.net.data.UserAccount;

public class MyAccount {

    private static UserAccount account = null;
    private static String mphone = null;

    public static void setAccount(UserAccount it) {
        if (it != null && it.mobilePhone != null)
            mphone = it.mobilePhone;
        else if (mphone != null && it != null)
            it.mobilePhone = mphone;
        // Example: a refreshed account arriving with an empty token takes the stored account's
        // token, so the header below keeps the same value.
        if (MyAccount.account != null && it != null) {
            if (it.token == null || it.token.length() < 1)
                it.token = MyAccount.account.token;
        }
        MyAccount.account = it;
        // Null means logout: the account and the header are both cleared.
        if (it == null)
            HttpUtils.setHeader(null);
        else {
            if (it.token != null)
                HttpUtils.setHeader(it.token);
        }
    }

    public static boolean isLogin() {
        if (getAccount() != null)
            return true;
        return false;
    }

    public static UserAccount getAccount() {
        return account;
    }
}

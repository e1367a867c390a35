/*
 * Stand-in for Agora signalling's client, a sign-in and messaging cloud service that cannot be
 * had here. Each instance is one device's connection; the accounts logged in are kept in this
 * process, and invites and messages go between them as the service would carry them.
 */
package io.agora;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AgoraAPIOnlySignal extends NativeAgoraAPI {
    public static final int ECODE_LOGIN_FAILED = 101;
    public static final int ECODE_PEER_OFFLINE = 102;

    private static final Map<String, AgoraAPIOnlySignal> sOnline = new HashMap<>();
    private static int sNextUid = 1;

    private CallBack mCallBack = new CallBack();
    private String mAccount;
    private int mUid;

    public static AgoraAPIOnlySignal getInstance(Context context, String appId) {
        return new AgoraAPIOnlySignal();
    }

    public void callbackSet(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Every callback here runs at once on the calling thread, unlike the real client, which
     * reports a login later once the service answers.
     */
    public void login(String appId, String account, String token, int uid, String deviceID) {
        if (account == null || account.length() == 0) {
            mCallBack.onLoginFailed(ECODE_LOGIN_FAILED);
            return;
        }
        synchronized (sOnline) {
            mAccount = account;
            mUid = uid != 0 ? uid : sNextUid++;
            sOnline.put(account, this);
        }
        mCallBack.onLoginSuccess(mUid, 0);
    }

    public void logout() {
        synchronized (sOnline) {
            if (mAccount == null || sOnline.get(mAccount) != this)
                return;
            sOnline.remove(mAccount);
            mAccount = null;
        }
        mCallBack.onLogout(0);
    }

    public void queryUserStatus(String account) {
        mCallBack.onQueryUserStatusResult(account, peer(account) != null ? "1" : "0");
    }

    public void channelInviteUser(String channelID, String account, int uid) {
        AgoraAPIOnlySignal peer = peer(account);
        if (peer == null) {
            mCallBack.onInviteFailed(channelID, account, uid, ECODE_PEER_OFFLINE, "");
            return;
        }
        peer.mCallBack.onInviteReceived(channelID, mAccount, mUid, "");
        mCallBack.onInviteReceivedByPeer(channelID, account, peer.mUid);
    }

    public void channelInviteEnd(String channelID, String account, int uid) {
        AgoraAPIOnlySignal peer = peer(account);
        if (peer != null)
            peer.mCallBack.onInviteEndByPeer(channelID, mAccount, mUid, "");
        mCallBack.onInviteEndByMyself(channelID, account, uid);
    }

    public void channelInviteAccept(String channelID, String account, int uid, String extra) {
        AgoraAPIOnlySignal peer = peer(account);
        if (peer != null)
            peer.mCallBack.onInviteAcceptedByPeer(channelID, mAccount, mUid, extra);
    }

    public void channelInviteRefuse(String channelID, String account, int uid, String extra) {
        AgoraAPIOnlySignal peer = peer(account);
        if (peer != null)
            peer.mCallBack.onInviteRefusedByPeer(channelID, mAccount, mUid, extra);
    }

    public void messageInstantSend(String account, int uid, String msg, String msgID) {
        AgoraAPIOnlySignal peer = peer(account);
        if (peer == null) {
            mCallBack.onMessageSendError(msgID, ECODE_PEER_OFFLINE);
            return;
        }
        peer.mCallBack.onMessageInstantReceive(mAccount, mUid, msg);
        mCallBack.onMessageSendSuccess(msgID);
    }

    private static AgoraAPIOnlySignal peer(String account) {
        synchronized (sOnline) {
            return account == null ? null : sOnline.get(account);
        }
    }
}

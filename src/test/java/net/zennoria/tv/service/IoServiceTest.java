/*
 * Checks IoService, which takes signalling commands as intents and reports the client's callbacks
 * as broadcasts addressed to this app's package, against the in-process Agora stub. A second
 * client, phone, signs in to the same stub as the peer, and its callback records in phoneGot what
 * reaches it. send starts the service with an action and extras; lastBroadcast checks and returns
 * the newest broadcast.
 */
package net.zennoria.tv.service;

import android.app.Application;
import android.content.Intent;

import net.zennoria.tv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IoServiceTest {
    private Application app;
    /**
     * Only created in setUp; each send then runs onStartCommand with a fresh intent.
     */
    private ServiceController<IoService> io;
    /** The other side: a phone signed in to the same signalling service. */
    private AgoraAPIOnlySignal phone;
    /**
     * Kept in arrival order, so a test checks both what reached the phone and in which order.
     */
    private final List<String> phoneGot = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        io = Robolectric.buildService(IoService.class).create();
        phone = AgoraAPIOnlySignal.getInstance(app, app.getString(R.string.agora_app_id));
        phone.callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onInviteReceived(String channelID, String account, int uid, String extra) {
                phoneGot.add("invite " + channelID + " " + account);
            }

            @Override
            public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
                phoneGot.add("accepted " + channelID + " " + account);
            }

            @Override
            public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
                phoneGot.add("refused " + channelID + " " + account);
            }

            @Override
            public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
                phoneGot.add("ended " + channelID + " " + account);
            }

            @Override
            public void onMessageInstantReceive(String account, int uid, String msg) {
                phoneGot.add("message " + account);
            }
        });
    }

    private void send(String action, String account, String channel) {
        // The extras carry the peer account and channel under the keys the service reads; flags 0
        // and start id 1 go to onStartCommand.
        io.withIntent(new Intent(action).putExtra("account", account).putExtra("channeldId", channel)).startCommand(0, 1);
    }

    private Intent lastBroadcast(String action) {
        // Robolectric records every sendBroadcast in order, so the last entry comes from the
        // latest command or phone call; with none sent this fails on the index.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(action, last.getAction());
        assertEquals(app.getPackageName(), last.getPackage());
        return last;
    }

    @Test
    public void loginStatusAndLogout() {
        // An empty account makes the stub refuse the login with ECODE_LOGIN_FAILED; the default 0
        // tells a missing ecode extra from a real code.
        send(IoService.is_login2, "", null);
        assertEquals(AgoraAPIOnlySignal.ECODE_LOGIN_FAILED, lastBroadcast(IoService.is_onLoginFailed).getIntExtra("ecode", 0));

        send(IoService.is_login2, "tv-a", null);
        lastBroadcast(IoService.is_onLoginSuccess);
        send(IoService.is_queryUserStatus, "tv-a", null);
        Intent status = lastBroadcast(IoService.is_onQueryUserStatusResult);
        assertEquals("tv-a", status.getStringExtra("account"));
        // The stub answers "1" for an account in its online list and "0" once logout has removed
        // it.
        assertEquals("1", status.getStringExtra("status"));

        send(IoService.is_loginOut, null, null);
        send(IoService.is_queryUserStatus, "tv-a", null);
        assertEquals("0", lastBroadcast(IoService.is_onQueryUserStatusResult).getStringExtra("status"));
    }

    @Test
    public void invitesGoBothWays() {
        // Each test signs in under its own account names, so a sign-in another test leaves in the
        // stub's static online list cannot answer here.
        send(IoService.is_login2, "tv-b", null);
        // phone-b is not signed in yet, so the invite fails with ECODE_PEER_OFFLINE.
        send(IoService.is_channelInviteUser, "phone-b", "room-1");
        Intent failed = lastBroadcast(IoService.is_onInviteFailed);
        assertEquals("room-1", failed.getStringExtra("channelID"));
        assertEquals(AgoraAPIOnlySignal.ECODE_PEER_OFFLINE, failed.getIntExtra("ecode", 0));

        phone.login("app", "phone-b", "_no_need_token", 0, null);
        send(IoService.is_channelInviteUser, "phone-b", "room-1");
        Intent reached = lastBroadcast(IoService.is_onInviteReceivedByPeer);
        assertEquals("room-1", reached.getStringExtra("channelID"));
        assertEquals("phone-b", reached.getStringExtra("account"));
        send(IoService.is_channelInviteUser_Stop, "phone-b", "room-1");
        send(IoService.is_channelInviteAccept, "phone-b", "room-2");
        send(IoService.is_channelInviteRefuse, "phone-b", "room-3");
        // The phone sees all four commands as coming from tv-b, in the order sent.
        assertEquals(java.util.Arrays.asList("invite room-1 tv-b", "ended room-1 tv-b", "accepted room-2 tv-b",
                "refused room-3 tv-b"), phoneGot);

        // The other way round, each call on the phone reaches the service's callback, which
        // broadcasts it with the phone's account.
        phone.channelInviteUser("room-4", "tv-b", 0);
        Intent invite = lastBroadcast(IoService.is_onInviteReceived);
        assertEquals("room-4", invite.getStringExtra("channelID"));
        assertEquals("phone-b", invite.getStringExtra("account"));
        phone.channelInviteAccept("room-4", "tv-b", 0, "");
        assertEquals("phone-b", lastBroadcast(IoService.is_onInviteAcceptedByPeer).getStringExtra("account"));
        phone.channelInviteRefuse("room-4", "tv-b", 0, "");
        lastBroadcast(IoService.is_onInviteRefusedByPeer);
        phone.channelInviteEnd("room-4", "tv-b", 0);
        assertEquals("room-4", lastBroadcast(IoService.is_onInviteEndByPeer).getStringExtra("channelID"));
        // Signing out removes phone-b from the stub's online list.
        phone.logout();
    }

    @Test
    public void messagesReachOnlineAccounts() {
        send(IoService.is_login2, "tv-c", null);
        // phone-c is offline, so the send fails and the error broadcast names that account.
        send(IoService.is_messageInstantSend, "phone-c", null);
        assertEquals("phone-c", lastBroadcast(IoService.is_onMessageInstantSendError).getStringExtra("account"));

        phone.login("app", "phone-c", "_no_need_token", 0, null);
        send(IoService.is_messageInstantSend, "phone-c", null);
        assertEquals(java.util.Collections.singletonList("message tv-c"), phoneGot);
        phone.messageInstantSend("tv-c", 0, "你好", "m-1");
        assertEquals("phone-c", lastBroadcast(IoService.is_onMessageInstantReceive).getStringExtra("account"));
        phone.logout();
    }
}

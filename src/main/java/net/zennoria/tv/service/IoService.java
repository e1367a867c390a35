/*
 * Runs the app's signaling session as a started service that turns incoming intents into calls on
 * one static AgoraAPIOnlySignal instance and turns that instance's callbacks back into broadcasts.
 * onCreate builds the instance first and then registers the callback. onStartCommand matches the
 * intent action and reads the "account" and "channeldId" extras to log in, log out, query a user,
 * run a channel invite or send an instant message. Results arrive later through the callback,
 * which copies its arguments into extras and broadcasts them only to this app's package, so the
 * public action constants act as the protocol between this service and the rest of the app.
 */
package net.zennoria.tv.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

import net.zennoria.tv.R;

public class IoService extends Service {
    /**
     * Only the login and status-query callbacks log under this tag; the other handlers log under
     * "mylog".
     */
    private String TAG="io service";

    /**
     * Set from each is_login2 intent; the other branches read the peer's account into a local of
     * the same name that shadows this field.
     */
    private String account ;
    /**
     * Static, so it outlives a single service instance; setupAgoraEngine reassigns it on every
     * onCreate.
     */
    private static AgoraAPIOnlySignal m_agoraAPI;

    /**
     * Holds this service so the anonymous callback can read the package name and send broadcasts.
     */
    private Context context;



    /**
     * Actions without "on" in their name are commands handled by onStartCommand, and the "on"
     * actions are broadcast by the callback. Both sides match them by exact string equality, so
     * senders and receivers should use these constants rather than literals.
     */
    public static final String is_login2="zennoria.is.login2";
    public static final String is_onLoginSuccess="zennoria.is.onLoginSuccess";
    public static final String is_onLoginFailed="zennoria.is.onLoginFailed";
    public static final String is_loginOut="zennoria.is.loginOut";

    public static final String is_queryUserStatus="queryUserStatus";
    public static final String is_onQueryUserStatusResult="zennoria.is.onQueryUserStatusResult";


    public static final String is_onInviteReceived="zennoria.is.onInviteReceived";

    public static final String is_channelInviteUser="zennoria.is.channelInviteUser";
    public static final String is_channelInviteUser_Stop="zennoria.is.channelInviteUser.stop";
    public static final String is_channelInviteAccept="zennoria.is.channelInviteAccept";
    public static final String is_channelInviteRefuse="zennoria.is.channelInviteRefuse";

    public static final String is_onInviteReceivedByPeer="zennoria.is.onInviteReceivedByPeer";
    public static final String is_onInviteAcceptedByPeer="zennoria.is.onInviteAcceptedByPeer";
    public static final String is_onInviteRefusedByPeer="zennoria.is.onInviteRefusedByPeer";
    public static final String is_onInviteEndByPeer="zennoria.is.onInviteEndByPeer";

    public static final String is_onInviteFailed="zennoria.is.onInviteFailed";

    public static final String is_messageInstantSend="messageInstantSend";
    public static final String is_onMessageInstantReceive="zennoria.is.onMessageInstantReceive";
    public static final String is_onMessageInstantSendError ="zennoria.is.onMessageInstantSendError";

    public static final String is_service_close="zennoria.service.close";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("mylog", "IoService  on bind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("mylog", "IoService  on create");

        context=this;
        // Order matters: setupAgoraEngine assigns m_agoraAPI, and setIOCallback dereferences it
        // immediately.
        setupAgoraEngine();
        setIOCallback();




    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback's onLogout only calls super, so this logout produces no broadcast.
        m_agoraAPI.logout();

        Log.d("mylog", "IoService onDestroy");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Log.d("mylog", "IoService onTaskRemoved");
    }

    @Override
    public boolean stopService(Intent name) {
        Log.d("mylog", "IoService stopService");
        return super.stopService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, which Android passes when it restarts a sticky service, and an intent
        // without an action are both ignored.
        if (intent!=null &&intent.getAction()!=null)
        {
            // Read from resources on every start command, although only the login branch uses it.
            String appId = getString(R.string.agora_app_id);
            if (intent.getAction().equals(is_login2))
            {
                account=intent.getStringExtra("account");
                // Success or failure is not returned here; it comes back asynchronously through
                // onLoginSuccess or onLoginFailed as a broadcast.
                m_agoraAPI.login(appId, account, "_no_need_token", 0, null);

            } else if (intent.getAction().equals(is_loginOut))
            {
                if(m_agoraAPI!=null)
                {
                m_agoraAPI.logout();
                }
            }else if (intent.getAction().equals(is_queryUserStatus))
            {
                String account=intent.getStringExtra("account");
                // The answer arrives in onQueryUserStatusResult and is broadcast with "account"
                // and "status" extras.
                m_agoraAPI.queryUserStatus(account);
            }
            else if (intent.getAction().equals(is_channelInviteUser))
            {
                String account=intent.getStringExtra("account");
                String channeldId=intent.getStringExtra("channeldId");
                // Callers must spell the extra "channeldId"; the broadcasts coming back use
                // "channelID" instead.
                m_agoraAPI.channelInviteUser(channeldId, account, 0);
            }
            else if(intent.getAction().equals(is_channelInviteUser_Stop))
            {
                String account=intent.getStringExtra("account");
                String channeldId=intent.getStringExtra("channeldId");
                // Ends an outgoing invite; the local onInviteEndByMyself callback sends no
                // broadcast for it.
                m_agoraAPI.channelInviteEnd(channeldId,account,0);
            }
            else if(intent.getAction().equals(is_channelInviteAccept))
            {
                String account=intent.getStringExtra("account");
                String channeldId=intent.getStringExtra("channeldId");
                m_agoraAPI.channelInviteAccept(channeldId,account,0,null);
            }
            else if(intent.getAction().equals(is_channelInviteRefuse))
            {
                String account=intent.getStringExtra("account");
                String channelname=intent.getStringExtra("channeldId");
                // The local is named channelname, but it reads the same "channeldId" extra as the
                // other invite branches.
                m_agoraAPI.channelInviteRefuse(channelname,account,0,null);
            }
            else if(intent.getAction().equals(is_messageInstantSend))
            {
                String account=intent.getStringExtra("account");
                // The peer's account is the message id, so a send error can name the peer.
                m_agoraAPI.messageInstantSend(account,0,"",account);
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed. onCreate then
        // rebuilds the engine and callback but does not log in again, so a new is_login2 intent is
        // needed.
        return START_STICKY;
    }


    private void setIOCallback() {
        // Registers a single callback object. Each reporting handler builds a fresh Intent and
        // calls setPackage with this app's package so that only in-app receivers get it.
        m_agoraAPI.callbackSet(new NativeAgoraAPI.CallBack() {

            @Override
            public void onLoginSuccess(int uid, int fd) {
                // uid and fd are only logged; the success broadcast carries no extras.
                Log.i(TAG, "onLoginSuccess " + uid +"  "+fd);
                Intent intent=new Intent();

                intent.setAction(is_onLoginSuccess);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            @Override
            public void onLoginFailed(int ecode) {
                Log.i(TAG, "onLoginFailed " + ecode);
                Intent intent=new Intent();
                // The failure code travels as an int extra under "ecode".
                intent.putExtra("ecode",ecode);
                intent.setAction(is_onLoginFailed);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            @Override
            public void onQueryUserStatusResult(String name, String status) {
                Log.i(TAG, "onQueryUserStatusResult  name = " + name +"  status = "+status);
                Intent intent=new Intent();
                intent.putExtra("account",name);
                intent.putExtra("status",status);
                intent.setAction(is_onQueryUserStatusResult);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            @Override
            public void onInviteReceived(String channelID, String account, int uid, String extra) {
                // The broadcast carries channelID, account and extra; uid is not forwarded.
                super.onInviteReceived(channelID, account, uid, extra);

                Log.d("mylog", "onInviteReceived channelID=" + channelID +" account="+account);
                System.out.println("onInviteReceived channelID=" + channelID +" account="+account);
                Intent intent=new Intent();
                intent.putExtra("channelID",channelID);
                intent.putExtra("account",account);
                intent.putExtra("extra",extra);
                intent.setAction(is_onInviteReceived);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);

            }
            @Override
            public void onInviteEndByMyself(String channelID, String account, int uid) {
                // Only calls super, so ending an invite from this side is not announced.
                super.onInviteEndByMyself(channelID, account, uid);
            }

            @Override
            public void onInviteReceivedByPeer(String channelID, String account, int uid) {
                // Unlike the accept, refuse and end handlers, this one adds no "extra" field.
                super.onInviteReceivedByPeer(channelID, account, uid);
                Log.d("mylog", "onInviteReceivedByPeer channelID=" + channelID +" account="+account);
                Intent intent=new Intent();
                intent.putExtra("channelID",channelID);
                intent.putExtra("account",account);
                intent.setAction(is_onInviteReceivedByPeer);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            @Override
            public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
                super.onInviteAcceptedByPeer(channelID, account, uid, extra);
                Log.d("mylog", "onInviteAcceptedByPeer channelID=" + channelID +" account="+account);
                Intent intent=new Intent();
                intent.putExtra("channelID",channelID);
                intent.putExtra("account",account);
                intent.putExtra("extra",extra);
                intent.setAction(is_onInviteAcceptedByPeer);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            @Override
            public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
                super.onInviteRefusedByPeer(channelID, account, uid, extra);
                Log.d("mylog", "onInviteRefusedByPeer channelID=" + channelID +" account="+account);
                Intent intent=new Intent();
                intent.putExtra("channelID",channelID);
                intent.putExtra("account",account);
                intent.putExtra("extra",extra);
                intent.setAction(is_onInviteRefusedByPeer);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            @Override
            public void onInviteFailed(String channelID, String account, int uid, int fail, String extra) {
                super.onInviteFailed(channelID, account, uid, fail, extra);
                Log.d("mylog", "onInviteFailed channelID=" + channelID +" account="+account+" "+extra);
                Intent intent=new Intent();
                intent.putExtra("channelID",channelID);
                intent.putExtra("account",account);
                // The failure code uses the same "ecode" key as the login failure broadcast.
                intent.putExtra("ecode",fail);
                intent.putExtra("extra",extra);
                intent.setAction(is_onInviteFailed);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            @Override
            public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
                super.onInviteEndByPeer(channelID, account, uid, extra);
                Intent intent=new Intent();
                intent.putExtra("channelID",channelID);
                intent.putExtra("account",account);
                intent.putExtra("extra",extra);
                intent.setAction(is_onInviteEndByPeer);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            @Override
            public void onLogout(int ecode) {
                // Only calls super; no logout broadcast is sent.
                super.onLogout(ecode);
            }

            @Override
            public void onMessageSendSuccess(String messageID) {
                // Successful sends are not broadcast; receivers hear only about errors.
                super.onMessageSendSuccess(messageID);
            }


            @Override
            public void onMessageSendError(String messageID, int ecode) {
                super.onMessageSendError(messageID, ecode);
                Intent intent=new Intent();
                // Receivers read the peer whose message failed from the "account" extra.
                intent.putExtra("account",messageID);
                intent.setAction(is_onMessageInstantSendError);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            //接收点对点消息
            @Override
            public void onMessageInstantReceive(String account, int uid, String msg)
            {
                // Only the sender's account is forwarded; msg and uid are not put into the intent.
                super.onMessageInstantReceive(account,uid,msg);
                Intent intent=new Intent();
                intent.putExtra("account",account);
                intent.setAction(is_onMessageInstantReceive);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }


        });
    }


    private void setupAgoraEngine() {
        String appId = getString(R.string.agora_app_id);
        try {
            // Any exception from getInstance is logged and rethrown as a RuntimeException, so
            // onCreate fails and the service does not start.
            m_agoraAPI = AgoraAPIOnlySignal.getInstance(this, appId);
        } catch (Exception e) {
            Log.e("mylog", Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }

    }



}

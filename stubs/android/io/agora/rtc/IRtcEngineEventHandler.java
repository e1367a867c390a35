/*
 * Stand-in for Agora RTC's event handler (a native engine and cloud service that cannot run
 * here): the callbacks that the app overrides. The engine stand-in keeps the handler it is
 * given, so a test can play the peer through it.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }
}

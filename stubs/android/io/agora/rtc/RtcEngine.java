/*
 * Stand-in for Agora RTC's engine, a native engine with a cloud service that cannot run here.
 * It sends and receives no media: it keeps the state the app gives it (channel, uid, canvases,
 * mute and stream settings) and the event handler, which it hands back to whoever plays the
 * other side.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private final IRtcEngineEventHandler mHandler;
    private boolean mVideoEnabled;
    private boolean mPreviewing;
    private boolean mDualStream;
    private VideoEncoderConfiguration mEncoderConfiguration;
    private VideoCanvas mLocalCanvas;
    private final Map<Integer, VideoCanvas> mRemoteCanvases = new HashMap<>();
    private final Map<Integer, Integer> mRemoteStreamTypes = new HashMap<>();
    private final Map<Integer, Boolean> mRemoteVideoMuted = new HashMap<>();
    private String mChannel;
    private int mUid;
    private boolean mLocalAudioMuted;
    private boolean mLocalVideoMuted;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static void destroy() {
        // Nothing native to free.
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public IRtcEngineEventHandler getEventHandler() {
        return mHandler;
    }

    public int enableVideo() {
        mVideoEnabled = true;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        mEncoderConfiguration = configuration;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        mDualStream = enabled;
        return 0;
    }

    public int startPreview() {
        mPreviewing = true;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        mLocalCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        mRemoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    public VideoCanvas getLocalCanvas() {
        return mLocalCanvas;
    }

    /**
     * Only records the channel and uid and fires no callback, unlike the real engine, which
     * reports a join through its event handler.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.length() == 0)
            return -2;
        mChannel = channelName;
        mUid = uid;
        return 0;
    }

    public int leaveChannel() {
        mChannel = null;
        mRemoteCanvases.clear();
        mPreviewing = false;
        return 0;
    }

    public String getChannel() {
        return mChannel;
    }

    public int getUid() {
        return mUid;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        mRemoteStreamTypes.put(uid, streamType);
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        mLocalVideoMuted = muted;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        mLocalAudioMuted = muted;
        return 0;
    }

    public boolean isLocalAudioMuted() {
        return mLocalAudioMuted;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        mRemoteVideoMuted.put(uid, muted);
        return 0;
    }

    /**
     * Returns 0 and switches nothing, unlike the real engine, which switches between the front and
     * rear cameras.
     */
    public int switchCamera() {
        return 0;
    }
}

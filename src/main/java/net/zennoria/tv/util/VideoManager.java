/*
 * Holds one shared RtcEngine and the Context used to create render views, and wraps engine setup,
 * channel join and leave, and the handling of video views inside FrameLayouts.
 * initializeAgoraEngine must run before any other method, because all of them use mRtcEngine or
 * context. leaveChannel destroys the engine and clears the field, so the engine must be
 * initialized again before the next join. Each container is expected to hold one SurfaceView at
 * index 0, tagged with its uid, and the lookup and mute helpers rely on that tag.
 */
package net.zennoria.tv.util;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import net.zennoria.tv.R;

public class VideoManager {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static VideoManager videoManager = new VideoManager();

    private RtcEngine mRtcEngine;
    Context context;
    public static VideoManager getInstance()
    {
        return videoManager;
    }

    public void initializeAgoraEngine(Context context, IRtcEngineEventHandler iRtcEngineEventHandler)
    {
        this.context=context;
        try {
            // Replaces any previous engine reference, and the given handler receives all engine
            // events. A failure is rethrown as a RuntimeException with its stack trace.
            mRtcEngine = RtcEngine.create(context, context.getResources().getString(R.string.agora_app_id), iRtcEngineEventHandler);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }

    }

    public RtcEngine getmRtcEngine()
    {
        return mRtcEngine;
    }

    public void  setupVideoProfile() {
        mRtcEngine.enableVideo();

        // Sets 1280x720 at 30 fps with adaptive orientation; the 0 is passed as the bitrate
        // argument.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_1280x720,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
    }

    public  void startPreview()
    {
        mRtcEngine.startPreview();
    }

    public  void setupLocalVideo(FrameLayout container, boolean bringToFront,int uid)
    {
        // Uses the Context stored by initializeAgoraEngine.
        SurfaceView surface = RtcEngine.CreateRendererView(context);
        surface.setZOrderMediaOverlay(bringToFront);
        container.addView(surface);
        // Hidden render mode fills the view and crops any overflow.
        mRtcEngine.setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));

        // Set the local video uid
        surface.setTag(uid);
        Log.d("mylog", "setupLocalVideo uid " + uid);
    }

    // Set up remote video
    public void setupRemoteVideo(FrameLayout container,int uid, boolean bringToFront,int type) {
        // Create a SurfaceView object and set the video on the screen
        SurfaceView surface = RtcEngine.CreateRendererView(context);
        // Unlike the local setup, the view is added before setting its z-order, and type is passed
        // as the render mode.
        container.addView(surface);
        surface.setZOrderMediaOverlay(bringToFront);
        mRtcEngine.setupRemoteVideo(new VideoCanvas(surface, type, uid));

        // Set the remote video uid
        surface.setTag(uid);
        Log.d("mylog", "setupRemoteVideo uid " + uid);
    }

    public boolean hasUidContainer(FrameLayout container)
    {
        // True when the container holds any child, whatever its uid.
        int count = container.getChildCount();
        if(count>0)
            return true;
        else
            return false;
    }

    public boolean isUidInContainer(FrameLayout container,int uid)
    {
        int count = container.getChildCount();
        if(count<1)
            return false;

        // Only the first child is checked, and it must be a SurfaceView whose tag is an Integer.
        SurfaceView surfaceV = (SurfaceView) container.getChildAt(0);
        Integer uIdRemote = (Integer) surfaceV.getTag();
        if (uIdRemote != null) {
            Log.d("mylog", "isUidInContainer uid " +uIdRemote);
        }else
        {
            Log.d("mylog", "isUidInContainer uid=null "  );
        }
        // uid is autoboxed, so equals compares the values, not the objects.
        if(uIdRemote!=null && uIdRemote.equals(uid))
            return true;
        else
            return false;
    }

    // Join to the Agora Channel
    public  void joinChannel(String channelName,int uid)
    {
        // Passes a null token, and the uid is the one the engine announces for this user.
        mRtcEngine.joinChannel(null, channelName, "Extra Optional Data", uid);
    }

    // Leave the Agora channel
    public  void leaveChannel() {

        // Leaving also destroys the engine, so every later call needs initializeAgoraEngine to run
        // again first.
        mRtcEngine.leaveChannel();
        RtcEngine.destroy();
        mRtcEngine = null;
        return;
    }

    public void setShowVideoView(FrameLayout videoContainer,int visiable)
    {
        int count = videoContainer.getChildCount();
        // Does nothing unless the container holds exactly one view.
        if(count!=1)
            return;
        SurfaceView surfaceV = (SurfaceView) videoContainer.getChildAt(0);
        surfaceV.setVisibility(visiable);
    }
    public  void setDualStreamMode( boolean isLittle) {

        mRtcEngine.enableDualStreamMode(isLittle);
    }

    /**
     * @param uid uid
     * @param isBigStream   true 大流，false 小流
     */
    public void setStearmType(int uid, boolean isBigStream)
    {
        // True maps to stream type 0 and false maps to 1.
        if(isBigStream)
            mRtcEngine.setRemoteVideoStreamType(uid, 0);
        else
            mRtcEngine.setRemoteVideoStreamType(uid, 1);
    }

    public void onRemoteUserLeft(FrameLayout videoContainer)
    {
        // Removes every view, including a tagged SurfaceView, so later isUidInContainer calls on
        // this container return false.
        videoContainer.removeAllViews();
    }



    public void onRemoteUserVideoMuted( FrameLayout videoContainer,int uid, boolean muted) {
        SurfaceView surfaceView = (SurfaceView)videoContainer.getChildAt(0);

        // getChildAt returns null for an empty container, and that case is skipped here.
        Object tag = surfaceView == null ? null : surfaceView.getTag();
        if (tag != null && (Integer) tag == uid) {
            surfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
        }
    }

    public void setLocalVideoStreamType(FrameLayout videoContainer,boolean isShowLocalVideo) {
        // Passing true mutes the local stream and hides the view; false shows it again and sets it
        // as a media overlay.
        mRtcEngine.muteLocalVideoStream(isShowLocalVideo);
        SurfaceView surfaceView = (SurfaceView)videoContainer.getChildAt(0);

        surfaceView.setZOrderMediaOverlay(!isShowLocalVideo);
        surfaceView.setVisibility(isShowLocalVideo?View.GONE:View.VISIBLE);
    }

    public void setLocalAudioStreamType(boolean isMuled)
    {
        mRtcEngine.muteLocalAudioStream(isMuled);
    }

    public  void setMuteRemoteVideoStreamType(int uid,boolean isMuted)
    {
        mRtcEngine.muteRemoteVideoStream(uid, isMuted);
    }

    public void setSwitchCamera() {
        mRtcEngine.switchCamera();
    }


}

/*
 * Plays a video from a stored URI onto this view's texture. It uses an IjkMediaPlayer that start()
 * builds lazily and stop() discards. The surface is created when the texture becomes available and
 * is handed to the player only when the player is built, so the texture must exist, and the URI
 * and listeners must be set, before start(). Preparation runs asynchronously and playback begins
 * on its own when it finishes. Until then, the query and seek methods return 0 or false, or do
 * nothing.
 */
package net.zennoria.tv.playerview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class EVideoView extends ETextureView {
  private static final int MSG_UPDATE_POSITION = 1;

  private Uri mUrl;
  private IjkMediaPlayer mPlayer;
  private Surface mSurface;
  /**
   * Set only in the prepared callback and cleared by stop(). It gates the query and seek methods
   * so they do not reach a player that is still preparing.
   */
  private boolean mIsPrepared = false;
  /**
   * Read through this field when preparation ends, so unlike the other four listeners it can still
   * be changed after the player is built.
   */
  private IMediaPlayer.OnPreparedListener      onPreparedListener;
  private IMediaPlayer.OnErrorListener         onErrorListener;
  private IMediaPlayer.OnInfoListener          onInfoListener;
  private IMediaPlayer.OnCompletionListener    onCompletionListener;
  private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

  public EVideoView(Context context) {
    super(context);
    init();
  }

  public EVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public EVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public EVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int w, int h) {
        mSurface = new Surface(surfaceTexture);
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int w, int h) {

      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is stopped and released before the surface it renders into is released.
        stop();
        mSurface.release();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

      }
    });
  }

  private void initPlayer() {
    if (mPlayer == null) {
      mPlayer = new IjkMediaPlayer();
      mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
          // The flag is raised first, so the client's callback already gets real answers from the
          // query methods. Playback then starts without a separate start() call.
          mIsPrepared = true;
          if (onPreparedListener != null) {
            onPreparedListener.onPrepared(iMediaPlayer);
          }
          iMediaPlayer.start();
        }
      });
      // These four listeners are copied from the fields now, so setting them later does not reach
      // this player.
      mPlayer.setOnErrorListener(onErrorListener);
      mPlayer.setOnInfoListener(onInfoListener);
      mPlayer.setOnCompletionListener(onCompletionListener);
      mPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
      mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mPlayer.setSurface(mSurface);
    } else {
      mPlayer.reset();
    }
  }

  private void setDataAndPlay(Uri uri) {
    try {
      mPlayer.setDataSource(getContext(), uri);
      // Preparation is asynchronous; the prepared callback set in initPlayer starts playback.
      mPlayer.prepareAsync();
    } catch (Exception e) {
      // A source that cannot be set is reported like any other player error.
      if (onErrorListener != null) {
        onErrorListener.onError(mPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
      }
    }
  }

  public void start() {
    // The first call builds the player and loads mUrl. Later calls only resume, so a new URI needs
    // stop() before start().
    if (mPlayer == null) {
      initPlayer();
      setDataAndPlay(mUrl);
    } else if (!mPlayer.isPlaying()){
      mPlayer.start();
    }
  }

  public void pause() {
    if (mPlayer != null && mPlayer.isPlaying()) {
      mPlayer.pause();
    }
  }

  public void stop() {
    if (mPlayer != null) {
      mPlayer.stop();
      mPlayer.release();
      // Dropping the reference makes the next start() build a fresh player and reload mUrl.
      mPlayer = null;
      mIsPrepared = false;
    }
  }

  public boolean isPlaying(){
    if(mPlayer!=null && mIsPrepared)
      return mPlayer.isPlaying();
    else return false;
  }

  public void seekTo(int msec) {
    if (mPlayer != null && mIsPrepared) {
      mPlayer.seekTo(msec);
    }
  }

  public long getDuration() {
    if(mPlayer != null && mIsPrepared) {
      return mPlayer.getDuration();
    }
    return 0;
  }

  public long getCurrentPosition() {
    if (mPlayer != null && mIsPrepared) {
      return mPlayer.getCurrentPosition();
    }
    return 0;
  }

  public void setSpeed(Integer _speed){
    // _speed is in tenths: 5 gives 0.5f and 10 gives 1.0f. Without a player there is nothing to set.
    if (mPlayer != null) {
      // The rate goes only to the current player; a player built later by start() is not given it.
      mPlayer.setSpeed((float)(_speed/10.0));
    }
  }

  public void setVideoURI(Uri uri) {
    // Only stored here; it is used by the next start() that builds a player.
    mUrl = uri;
  }

  public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
    this.onPreparedListener = onPreparedListener;
  }

  public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
    this.onErrorListener = onErrorListener;
  }

  public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
    this.onCompletionListener = onCompletionListener;
  }

  public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
    this.onVideoSizeChangedListener = onVideoSizeChangedListener;
  }

  public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener){
    this.onInfoListener = onInfoListener;
  }


}

/*
 * Actions and playback queries that the player controller delegates to, covering transport,
 * seeking, speed, image and camera.
 */
package net.zennoria.tv.playerview;

public interface IPlayerEvent {
    void onStart();
    void onStop();
    void onPause();
    void onSpeed();
    void onProgress(int _progress);
    void onImage();

    long getDuration();
    long getProgress();
    boolean isPlaying();

    void openCamera();
    void closeCamera();
    boolean isOpenCamera();
    boolean isImage();
}

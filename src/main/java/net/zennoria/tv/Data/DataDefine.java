/*
 * Holds playback speed values as Integers in tenths of normal speed: 10 plays at 1.0x and 5 at
 * 0.5x.
 */
package net.zennoria.tv.Data;

public class DataDefine {

    public static Integer cnPlayerSpeed_1_0 = 10;  //正常播放速率
    public static Integer cnPlayerSpeed_0_9 = 9;  //0.9倍播放
    public static Integer cnPlayerSpeed_0_8 = 8;
    public static Integer cnPlayerSpeed_0_7 = 7;
    public static Integer cnPlayerSpeed_0_6 = 6;
    public static Integer cnPlayerSpeed_0_5 = 5;
}

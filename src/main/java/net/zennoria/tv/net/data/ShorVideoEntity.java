/*
 * Short-video record returned in ShortVideoEntityResp.data: playback url and size, author,
 * location, counters and pay fields.
 */
package net.zennoria.tv.net.data;

public class ShorVideoEntity {

    public int id;

    public String url;
    public int width;
    public int height;
    public long duration;
    public long createTime;
    public int userId;
    public String description;
    public int status;
    /**
     * These primitive doubles read 0 when the response omits the coordinates.
     */
    public double longitude;
    public double latitude;
    public int shareCount;
    public int commentCount;
    public int thumbUpCount;
    public int answerCount;
    public int answerId;
    public int payChannel;
    public int payState;
    public int urlId;
    public int isAsk;
    public int askFee;
    public int orderNum;

    public int pv; // 播放量
    public String posterUlr;

}

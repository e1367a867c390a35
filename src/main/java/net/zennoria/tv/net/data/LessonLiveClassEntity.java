package net.zennoria.tv.net.data;

/**
 * One class inside a lesson. myClass stays null when the response omits it.
 */
public class LessonLiveClassEntity {
    /**
     * lessonDuration : 3600000
     * liveBeginTime : 1476759000000
     * id : 1171
     * isLive : 0
     * liveStatus : 3
     * userId : 1193
     * myClass : null
     * title : 第一课： 会计入门 （一）
     * liveEndTime : 1476759000000
     * vodStatus : 2
     * advanceDuration : 1800000
     * createTime : 1475462828000
     * advanceTime : 1476757200000
     */

    public int lessonDuration;
    public int isLive;
    public int liveStatus;
    public int freeType;
    public int id;
    public int userId;
    public LessonClassMy myClass;
    public String title;
    public long liveBeginTime;
    public long liveEndTime;
    public int vodStatus;
    public int advanceDuration;
    public long createTime;
    public long advanceTime;

    /**
     * Only isLive 0 counts as recorded, and any other value, including unexpected codes, counts as
     * live.
     */
    public boolean isVod(){
        return isLive == 0;
    }

}

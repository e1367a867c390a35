package net.zennoria.tv.net.data;

import java.util.List;

/**
 * Lesson with its classes. A missing JSON field leaves numbers at 0 and lists and strings null.
 */
public class LessonLiveEntity {

    public static final long serialVersionUID = -2423317411430434252L;

    public String lessonTypeName;
    public long levelId;
    public String comment;
    public String description;
    public long agentRuleId;
    public String lessonSubTypeName;
    public String levelName;
    public int isPakcetPrice;
    public String title;
    public String packetPrice;
    public long liveRoomId;
    public long lessonTypeId;
    public long id;
    public long lessonSubTypeId;
    /**
     * classList and wiltLession share the element type. Guard against null before iterating either
     * one.
     */
    public List<LessonLiveClassEntity> classList;
    // 是否定完成编辑 1.完成，0,未完成
    public int isEditComplete;
    /**
     * B端
     */
    public int advanceClassCount; // 已提前开抢
    public int finishedClassCount; // 课程全部完成
    public int classLivingCount; // 进行中的课程数量
    public int classAdvanceCount; // 提前开抢的课程数量
    public int applyUserCount; // 报名用户数量
    public float favorableRate; // 好评率
    public int status; // 审核状态
    public int classCount;
    public boolean c_is_item_end;
    public int isEditability;

    public List<LessonLiveClassEntity> wiltLession;
    public int isHasLivingClass;//  是否包含直播中
    public int isHasLiveClass; //  是否包含直播课
    public int isHasVodClass; //  是否有录播课
    public int isHasFreeClass; //  是否存在免费课程

    public long lessonEvaluatebnCount;
    public long lessonAgentbnCount;

    public long releaseTime;
    public long createTime;
    /**
     * 能查看更多 判断是否是新的  0 ，最新 ,1 不是最新
     */
    public long isNew;
    //背景图
    public String posterUrl;
    public String posterThumbUrl;
    public long userId;

    public int agentStatus; // 代理状态 0 待审核 申请, 1通过, ,-1 锁定, -2 拒绝
    public int isRefundEnsure; // 是否支持无条件退款保障 0 不支持， 1 支持
    public int isPPIEnsure; //根据 购买意外险保障 ensureStatus (不在属性集中, 30=购买意外险 31=已退款)
    public int isTrySeeEnsure; // 是否支持 课程试看
}

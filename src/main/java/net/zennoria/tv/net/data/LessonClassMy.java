/*
 * A student's enrollment record for a class, embedded as myClass in LessonLiveClassEntity. Every
 * field is boxed, so a key missing from the response reads null rather than 0.
 */
package net.zennoria.tv.net.data;

/**
 * 我的课
 */
public class LessonClassMy {
    /**
     * classId : 121
     * lessonId : 14
     * teacherId : 157
     * id : 12235
     * studentUserId : 14245
     * applyTime : 1483154709000
     * payTime : 1483154709000
     * status : 1
     * isValid : 1
     * validStartTime : 1483147521000
     * validEndTime : 1484097024000
     * isFree : 1
     * isTrySee : 0
     */

    public Long classId;
    public Long lessonId;
    public Long teacherId;
    public Long id;
    public Long studentUserId;
    public Long applyTime;
    public Long payTime;
    public Integer status;
    public Integer isValid;
    public Long validStartTime;
    public Long validEndTime;
    public Integer isFree;
    public Integer isTrySee;

}

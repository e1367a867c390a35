/*
 * Serializable user profile carried by UserAccountResult.data and embedded in PrivateLessonOrder.
 * It holds identity, address, coordinates, counters and profile-completion flags.
 */
package net.zennoria.tv.net.data;

/**
 * Description：用户信息
 */
public class UserAccount implements BaseData {
    /**
     * id     id,
     name     姓名,
     gender    性别,
     mobilePhone    phone,
     token用户唯一标志
     */

    private static final long serialVersionUID = -637243493149338541L;

    /**
     * Primitive fields read 0 when the response omits them, whereas the boxed longitude and
     * latitude stay null, so check those before unboxing.
     */
    public long id;
    public int gender;
    public int registerChannel;
    public String mobilePhone;
    public String name;
    public String section;//段位

    /**
     * 用户的省
     */
    public String province;
    /**
     * 用户的市
     */
    public String city;
    /**
     * 用户的区
     */
    public String street;
    /**
     * 用户的街道
     */
    public String address;

    /**
     * 用户的经度
     */
    public Double longitude;
    /**
     * 用户的纬度
     */
    public Double latitude;
    public String headerPhoto;
    public int interestCount;
    public int lessonCount;
    public int isNewFuns;
    public String token;

    public long createTime;

    /**
     * 认证状态，0，审核中，1，审核通过，-1，审核不通过
     */
    public int authenticationState;

    public int isBaseComplete;
    public int isRegisterComplete;
    public int isHomeComplete;
    public int isComplateLessionInfo;

    public int fansCount;
    public int shortVideoCount;
    public float favorableRate;
    public int favoriteCount;

}

package net.zennoria.tv.net.data;

/**
 * 小班课订单
 */
public class PrivateLessonOrder implements BaseData {

    /**
     * The order is Serializable through BaseData, and userAccount is serialized along with it.
     * That is why UserAccount implements BaseData too.
     */
    public String orderNum;//订单编号
    public long bookFromUserId;//预约课程用户ID(老师)
    public long bookToUserId;//预约课程用户ID(学生)
    public float payPrice;//支付金额
    public int payStatus;//订单状态：-1：支付失败，0：未支付；1：已支付.
    public int isPayCoin;//是否支付能量币(0：否；1：是).
    public long payTime;//支付时间
    public int refundStatus;//退款状态：0：不需要退款；1：未退款.2.已申请 3.同意 4 拒绝
    public String refundMark;//退款申请理曲
    public float refundPrice;//退款金额
    public long refundTime;//退款时间
    public int status;//订单状态：0：未进行；1：进行中；2：已取消；3：调课中；4：支付失败; 5：已完成.
    public long bookStartTime;//预计上课开始时间
    public long bookEndTime;//预计上课结束时间
    public long realStartTime;//实际上课开始时间
    public long realEndTime;//实际上课结束时间
    public long createTime;//创建时间
    public long billTime;//结算时间
    public long billExpireTime;//结算到期时间进行结算
    public int isFinishBill;//是否结算
    public float toUserBill;//结算金额
    public float toUserRealBill;//实际结算金额
    public UserAccount userAccount;

}

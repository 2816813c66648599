/*
 * Data holder for one month's point on a statistics trend chart. It has one group of fields for
 * report counts (reports, replies and their personal counterparts) and another group for the three
 * satisfaction levels. Which group a point fills depends on the constructor used, and type records
 * the chart kind. The fields are package-visible, so code in this package can read them without
 * the getters.
 */
package cn.com.pelrara.publicinspectcd.home;

/**
 * 统计走势图 BO类
 * 
 **/
public class PublicChartBO
{
    int month; // 月份
    int num;   // 当前月的市民举报数量
    int replyNum;  // 当前月市民的举报回复数量
    int personalNum; // 个人待扩散的数量
    int personalReplyNum;// 个人待扩散的回复数量

    int notGoodNum;   // 不满意的值
    int goodNum;      // 满意的值
    int veryGoodNum;  // 很满意的值
    /**
     * Set by both filling constructors, so a point records which chart it belongs to.
     */
    int type; // 走势图类型
    
    public int getPersonalNum()
    {
        return personalNum;
    }

    public void setPersonalNum(int personalNum)
    {
        this.personalNum = personalNum;
    }

    public int getPersonalReplyNum()
    {
        return personalReplyNum;
    }

    public void setPersonalReplyNum(int personalReplyNum)
    {
        this.personalReplyNum = personalReplyNum;
    }

    /**
     * Fills only the satisfaction values. num, replyNum, personalNum and personalReplyNum stay 0.
     */
    public PublicChartBO(int month, int notGoodNum, int goodNum,
            int veryGoodNum, int type)
    {
        super();
        this.month = month;
        this.notGoodNum = notGoodNum;
        this.goodNum = goodNum;
        this.veryGoodNum = veryGoodNum;
        this.type = type;
    }

    public int getVeryGoodNum()
    {
        return veryGoodNum;
    }

    public void setVeryGoodNum(int veryGoodNum)
    {
        this.veryGoodNum = veryGoodNum;
    }

    public int getNotGoodNum()
    {
        return notGoodNum;
    }

    public void setNotGoodNum(int notGoodNum)
    {
        this.notGoodNum = notGoodNum;
    }

    public int getGoodNum()
    {
        return goodNum;
    }

    public void setGoodNum(int goodNum)
    {
        this.goodNum = goodNum;
    }

    /**
     * Leaves every field 0 so the setters can fill the point later.
     */
    public PublicChartBO()
    {
        super();
    }

    /**
     * Fills only the count values. notGoodNum, goodNum and veryGoodNum stay 0.
     */
    public PublicChartBO(int month, int num, int replyNum, int personalNum,
            int personalReplyNum, int type)
    {
        super();
        this.personalNum = personalNum;
        this.personalReplyNum = personalReplyNum;
        this.month = month;
        this.num = num;
        this.replyNum = replyNum;
        this.type = type;
    }

    public int getMonth()
    {
        return month;
    }

    public void setMonth(int month)
    {
        this.month = month;
    }

    public int getNum()
    {
        return num;
    }

    public void setNum(int num)
    {
        this.num = num;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getReplyNum()
    {
        return replyNum;
    }

    public void setReplyNum(int replyNum)
    {
        this.replyNum = replyNum;
    }
    
}

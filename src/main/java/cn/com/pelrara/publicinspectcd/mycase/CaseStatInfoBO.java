/*
 * Holds the counts for the my-cases statistics page, returned as a list by
 * CaseDAO.getReportListStatInfo. Every count starts at 0 and has its own getter and setter.
 */
package cn.com.pelrara.publicinspectcd.mycase;

/**
 * 我的诉求各统计类型下的统计数。
 * */
public class CaseStatInfoBO {
	
	/**
	 * mAllCount is stored on its own and is not computed from the per-type counts; whoever fills
	 * this object must keep them consistent.
	 */
	private int mAllCount = 0;
	public int getAllCount() {
		return mAllCount;
	}
	public void setAllCount(int mAllCount) {
		this.mAllCount = mAllCount;
	}

	public int getResponseCount() {
		return mResponseCount;
	}
	public void setResponseCount(int mResponseCount) {
		this.mResponseCount = mResponseCount;
	}

	public int getReportCount() {
		return mReportCount;
	}
	public void setReportCount(int mReportCount) {
		this.mReportCount = mReportCount;
	}

	public int getSuggestCount() {
		return mSuggestCount;
	}
	public void setSuggestCount(int mSuggestCount) {
		this.mSuggestCount = mSuggestCount;
	}

	public int getAdviceCount() {
		return mAdviceCount;
	}
	public void setAdviceCount(int mAdviceCount) {
		this.mAdviceCount = mAdviceCount;
	}


	private int mReportCount = 0;// 上报的统计总数

	private int mSuggestCount = 0;// 建议的统计数

	private int mAdviceCount = 0;// 咨询的统计数
	
	private int mResponseCount = 0;// 回复的统计数（总数）
	
	private int mReportResponseCount = 0;// 上报回复的统计数（总数）
	
	private int mSuggestResponseCount = 0;// 建议回复的统计数

	private int mAdviceResponseCount = 0;// 咨询回复的统计数
	
	/**
	 * The three per-type reply counts keep the m prefix in their accessor names, so callers use
	 * getmReportResponseCount and the others like it.
	 */
	public int getmReportResponseCount() {
		return mReportResponseCount;
	}
	public void setmReportResponseCount(int mReportResponseCount) {
		this.mReportResponseCount = mReportResponseCount;
	}
	public int getmSuggestResponseCount() {
		return mSuggestResponseCount;
	}
	public void setmSuggestResponseCount(int mSuggestResponseCount) {
		this.mSuggestResponseCount = mSuggestResponseCount;
	}
	public int getmAdviceResponseCount() {
		return mAdviceResponseCount;
	}
	public void setmAdviceResponseCount(int mAdviceResponseCount) {
		this.mAdviceResponseCount = mAdviceResponseCount;
	}
	
}

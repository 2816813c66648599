/*
 * A lazily created singleton holding a fixed list of five law keywords.
 */
package cn.com.pelrara.publicinspectcd.law;

import java.util.ArrayList;

public class LawKeyWord {
	private static LawKeyWord mLawKeyWord=null;
	private ArrayList<String> mKeyWordList;
	
	private LawKeyWord(){
		mKeyWordList = new ArrayList<String>();
		mKeyWordList.add("生活垃圾");
		mKeyWordList.add("建筑垃圾");
		mKeyWordList.add("城市管理");
		mKeyWordList.add("城市规划");
		mKeyWordList.add("市容环境卫生");
	}
	
	/**
	 * Builds the instance on the first call and returns the same object after that.
	 */
	public static LawKeyWord getInstance(){
		if(mLawKeyWord==null)
			mLawKeyWord=new LawKeyWord();
		return mLawKeyWord;
	}

	/**
	 * Returns the internal list itself, so callers share one list.
	 */
	public ArrayList<String> getKeyWordList() {
		return mKeyWordList;
	}
}

/*
 * Gson target for the news list JSON shown below: the top object holds dataList, and each
 * DataListBean holds one item with every field as a string.
 */
package cn.com.pelrara.publicinspectcd.home;

import java.util.List;

/**
 * 新闻列表 JSON（Gson）: {"dataList":[{"id":"1","title":"…","picpath":"…","createtime":"…"}]}
 */
public class HomeNewsJsonBO {
	/**
	 * Gson leaves this null when the JSON has no dataList key.
	 */
	private List<DataListBean> dataList;

	public List<DataListBean> getDataList() {
		return dataList;
	}

	public static class DataListBean {
		private String id;
		private String title;
		private String picpath;
		private String createtime;

		public String getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public String getPicpath() {
			return picpath;
		}
		public String getCreatetime() {
			return createtime;
		}
	}
}

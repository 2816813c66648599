/*
 * Gson target for the paged news list JSON: response holds page_info with the page count, and
 * datas holds the items, each with channel, title, image list, url and date.
 */
package cn.com.pelrara.publicinspectcd.home;

import java.util.List;

/**
 * 新闻列表 JSON（Gson）:
 * {"response":{"page_info":{"page_count":"N"},"datas":[{"channelId":"1","title":"…","images":["…"],"url":"…","date":"…"}]}}
 */
public class HomeNewsJsonBO2 {
	private ResponseBean response;

	public ResponseBean getResponse() {
		return response;
	}

	public static class ResponseBean {
		/**
		 * The field names match the JSON keys exactly, because Gson maps by field name and no
		 * annotations rename them.
		 */
		private PageInfoBean page_info;
		private List<DataListBean> datas;

		public PageInfoBean getPage_info() {
			return page_info;
		}
		public List<DataListBean> getDatas() {
			return datas;
		}
	}

	public static class PageInfoBean {
		/**
		 * The count arrives as a string and has to be parsed before it can be used as a number.
		 */
		private String page_count;

		public String getPage_count() {
			return page_count;
		}
	}

	public static class DataListBean {
		private String channelId;
		private String title;
		private List<String> images;
		private String url;
		private String date;

		public String getChannelId() {
			return channelId;
		}
		public String getTitle() {
			return title;
		}
		public List<String> getImages() {
			return images;
		}
		public String getUrl() {
			return url;
		}
		public String getDate() {
			return date;
		}
	}
}

/*
 * Gson target for the news detail JSON, where dataDetail.content holds the article body as an HTML
 * string.
 */
package cn.com.pelrara.publicinspectcd.home;

/**
 * 新闻详情 JSON（Gson）: {"dataDetail":{"content":"<p>…</p>"}}
 */
public class NewsDetailsJsonBO {
	private DataDetailBean dataDetail;

	public DataDetailBean getDataDetail() {
		return dataDetail;
	}

	public static class DataDetailBean {
		private String content;

		public String getContent() {
			return content;
		}
	}
}

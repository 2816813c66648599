/*
 * Immutable pair of a vote option's name and its vote count.
 */
package cn.com.pelrara.publicinspectcd.vote;

/**
 * 投票选项：选项名称与得票数.
 */
public class VoteBO {
	private String itemName;
	private int count;

	public VoteBO(String itemName, int count) {
		this.itemName = itemName;
		this.count = count;
	}

	public String getItemName() {
		return itemName;
	}

	public int getCount() {
		return count;
	}
}

/*
 * Orders rows of strings by the cell at index, comparing numerically when both cells pass
 * TypeConvert.isDecimal and with String.compareTo otherwise.
 */
package cn.com.pelrara.publicinspectcd.util.comparator;

import cn.com.pelrara.publicinspectcd.util.TypeConvert;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * 将多维数据按某一列(Column)排序。 列的数量请用指定 如果排序列有百分点，排序时不会比较百分点。比如 “100.00%”会被当做数字100来排序
 * 
 * @Title: ListStringComparator.java
 * @Package cn.com.pelrara.publicinspectcd.util.comparator
 */
public class ListStringComparator implements Comparator<ArrayList<String>> {

	public ListStringComparator(int index) {
		this.index = index;
	}

	public ListStringComparator() {
	}

	@Override
	public int compare(ArrayList<String> object1, ArrayList<String> object2) {
		// Null or empty rows, and an index outside either row, make the rows compare equal instead
		// of throwing.
		int result = 0;
		if(object1 == null || object1.isEmpty() || object2 == null
				|| object2.isEmpty()){
			System.out.println("error null:");
			return result;
		}

		if(index < 0 || index >= object1.size() || index >= object2.size()){
			System.out.println("error index:" + index);
			return result;
		}
		String temp1 = object1.get(index);
		String temp2 = object2.get(index);
		// A null cell sorts before any non-null cell, and two nulls are equal.
		if(temp1 == null){
			result = temp2 == null ? 0 : -1;
			return result;
		}
		if(temp2 == null){
			result = 1;
			return result;
		}

		// A trailing percent sign is dropped before parsing, so if isDecimal accepts "100.00%", it
		// orders as 100 against "20" as 20 and returns 1. Unparseable text counts as 0.0.
		if(TypeConvert.isDecimal(temp1) && TypeConvert.isDecimal(temp2)){
			// 去掉百分号
			if(temp1.lastIndexOf("%") == (temp1.length() - 1)){
				temp1 = temp1.substring(0, temp1.length() - 1);
			}
			if(temp2.lastIndexOf("%") == (temp2.length() - 1)){
				temp2 = temp2.substring(0, temp2.length() - 1);
			}
			double t1 = TypeConvert.parseDouble(temp1, 0.0);
			double t2 = TypeConvert.parseDouble(temp2, 0.0);
			if(t1 == t2){
				result = 0;
			}else if(t1 < t2){
				result = -1;
			}else{
				result = 1;
			}
		}else{
			// Mixed numeric and text cells fall back to character order, so "9" sorts before
			// "abc".
			result = temp1.compareTo(temp2);
		}
		return result;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	private int index = 0;
}

/*
 * Sorts a List in place between two inclusive indexes with a recursive quicksort, ordering
 * elements through the stored Comparator, ascending or descending. sort handles an empty range and
 * a two-element range directly. Otherwise it hands off to quickSorter, which calls partition and
 * recurses on each side of the pivot's final position. A comparator must be set, through the
 * constructor or setComparator, before sort is called.
 */
package cn.com.pelrara.publicinspectcd.util;

import cn.com.pelrara.publicinspectcd.util.comparator.ListStringComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 快速排序类
 *
 */
public class QuickSorter<T> {
    private Comparator<T> comparator = null;

    public QuickSorter() {
    }

    public QuickSorter(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    // 交换列表的两个数的位置
    private void swap(List<T> list, int left, int right) {
        T tmp = list.get(left);
        list.set(left, list.get(right));
        list.set(right, tmp);
    }

    /**
     * 对列表进行快速排序。
     * @param list 待排序的列表。
     * @param low 排序起始的位置。
     * @param high 排序结束的位置。
     * @param desc 是否降序排序。true为降序，false为升序。
     */
    public void sort(List<T> list, int low, int high, boolean desc) {
        // Indexes are inclusive, so an empty list is sorted as sort(list, 0, -1, desc) and returns
        // here.
        if (high <= low) return;
        if (high == low + 1) {
            if (true == desc) {
                if (comparator.compare(list.get(low), list.get(high)) < 0) {
                    swap(list, low, high);
                    return;
                }
            } else {
                if (comparator.compare(list.get(low), list.get(high)) > 0) {
                    swap(list, low, high);
                    return;
                }
            }
        }

        // A two-element range that is already in order also reaches this call, and quickSorter
        // leaves it as is.
        quickSorter(list, low, high, desc);
    }

    private int partition(List<T> list, int low, int high, boolean desc) {

        // The first element is the pivot. In ascending mode the items moved left of its final slot
        // compare no greater than it; in descending mode, no less.
        T pivot = list.get(low);
        while (low < high) {
            if (true == desc) {
                while (low < high && comparator.compare(list.get(high), pivot) <= 0)
                    --high;
            } else {
                while (low < high && comparator.compare(list.get(high), pivot) >= 0)
                    --high;
            }

            if (low != high) {
                swap(list, low, high);
                ++low;
            }

            if (true == desc) {
                while (low < high && comparator.compare(list.get(low), pivot) >= 0)
                    ++low;
            } else {
                while (low < high && comparator.compare(list.get(low), pivot) <= 0)
                    ++low;
            }

            if (low != high) {
                swap(list, low, high);
                --high;
            }
        }

        // low and high meet at the pivot's final index: for ascending [3, 1, 2] the swaps give [2,
        // 1, 3] and 2 is returned.
        return low;
    }

    private void quickSorter(List<T> list, int low, int high, boolean desc) {
        if (low < high) {
            int pivot = partition(list, low, high, desc);
            quickSorter(list, low, pivot - 1, desc);
            quickSorter(list, pivot + 1, high, desc);
        }
    }

    public Comparator<T> getComparator() {
        return comparator;
    }

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    //测试代码
    public static void main(String[] args) {
        // 测试排序字符串
        List<ArrayList<String>> slist = new ArrayList<>();
        ListStringComparator lsc = new ListStringComparator(3);
        QuickSorter<ArrayList<String>> qs = new QuickSorter<>(lsc);
        qs.sort(slist, 0, slist.size() - 1, true);
    }
}

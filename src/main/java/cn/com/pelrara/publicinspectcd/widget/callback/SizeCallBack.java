/*
 * Callback contract with one layout notification and one call taking grid sizes, an index and an
 * array.
 */
package cn.com.pelrara.publicinspectcd.widget.callback;

public interface SizeCallBack {
    void onGlobalLayout();

    void getViewSize(int gridWidth, int gridHeight, int i, int[] dims);
}

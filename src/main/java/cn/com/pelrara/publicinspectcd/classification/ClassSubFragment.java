package cn.com.pelrara.publicinspectcd.classification;

/**
 * 子功能列表
 */
public class ClassSubFragment {

}

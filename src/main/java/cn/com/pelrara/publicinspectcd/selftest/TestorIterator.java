/*
 * Declares cursor-style traversal over Testor objects: first, next, currentItem and an isDone end
 * check.
 */
package cn.com.pelrara.publicinspectcd.selftest;

/**
 * TestorIterator:遍历检测接口
 */
public abstract class TestorIterator
{
	public abstract Testor currentItem();

	public abstract Testor first();

	public abstract boolean isDone();

	public abstract Testor next();
}

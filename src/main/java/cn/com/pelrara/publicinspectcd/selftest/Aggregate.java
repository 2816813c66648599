/*
 * Abstract base whose subclasses create a TestorIterator on request.
 */
package cn.com.pelrara.publicinspectcd.selftest;

/**
 * Aggregate
 * 
 */
public abstract  class Aggregate {
    public abstract TestorIterator createTestorIterator();
}

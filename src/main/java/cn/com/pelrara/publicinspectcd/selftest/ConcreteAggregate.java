/*
 * Keeps Testor objects in an ArrayList in the order they are added and creates iterators over
 * itself. set appends, set with a location inserts and shifts later items, and get reads by index.
 */
package cn.com.pelrara.publicinspectcd.selftest;

import java.util.ArrayList;

/**
 * ConcreteAggregate 
 * 
 */
public class ConcreteAggregate extends Aggregate {
	private ArrayList<Testor> items = new ArrayList<Testor>();

	public TestorIterator createTestorIterator() {
		return new ConcreteIterator(this);
	}

	public int count() {
		return items.size();
	}

	public Testor get(int i) {
		return items.get(i);
	}	

	public void set(Testor i) {
		items.add(i);
	}

	public void set(int location, Testor i) {
		items.add(location, i);
	}
}

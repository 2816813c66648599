/*
 * Steps through a ConcreteAggregate by index, starting from zero. first reads index 0 without
 * moving, and next advances before reading. Past the end, next returns null and isDone turns true.
 */
package cn.com.pelrara.publicinspectcd.selftest;

/**
 * ConcreteIterator
 * 
 */
public class ConcreteIterator extends TestorIterator {
	private ConcreteAggregate aggregate;
	private int current = 0;

	public ConcreteIterator(ConcreteAggregate aggregate) {
		this.aggregate = aggregate;
	}

	public Testor currentItem() {
		return aggregate.get(current);
	}

	public Testor first() {
		return aggregate.get(0);
	}

	public boolean isDone() {
		return current >= aggregate.count() ? true : false;
	}

	public Testor next() {
		Testor testor = null;
		current++;
		if (current < aggregate.count()) {
			testor = aggregate.get(current);
		}
		return testor;
	}
}

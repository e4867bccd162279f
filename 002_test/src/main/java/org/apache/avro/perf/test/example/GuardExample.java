package org.apache.avro.perf.test.example;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import org.apache.avro.perf.test.basic.jmh_generated.FloatTest_jmhType;
import org.apache.avro.perf.test.basic.jmh_generated.FloatTest_jmhType_B2;

/**
 * The part of a benchmark harness that uses these state types: it creates one state object and takes
 * and releases the guard of each setup level around the work of that level.
 */
public class GuardExample {
	public static void main(final String[] args) {
		final FloatTest_jmhType state = new FloatTest_jmhType();
		System.out.println("Created " + state.getClass().getName());

		guarded(state, "trial", FloatTest_jmhType_B2.setupTrialMutexUpdater);
		guarded(state, "iteration", FloatTest_jmhType_B2.setupIterationMutexUpdater);
		guarded(state, "invocation", FloatTest_jmhType_B2.setupInvocationMutexUpdater);
	}

	private static void guarded(final FloatTest_jmhType state, final String level,
		final AtomicIntegerFieldUpdater<FloatTest_jmhType_B2> guard) {
		// Taking the guard means moving it from 0 to 1. This fails if it is already 1.
		if (!guard.compareAndSet(state, 0, 1)) {
			throw new IllegalStateException(level + " guard already held");
		}
		// While the guard is held, the second compareAndSet must fail.
		System.out.println("Took the " + level + " guard; a second taker is "
			+ (guard.compareAndSet(state, 0, 1) ? "let in" : "refused"));
		// Release is a plain write of 0, because only the holder releases.
		guard.set(state, 0);
		System.out.println("Released the " + level + " guard");
	}
}

package org.apache.avro.perf.test.basic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Declares setup and teardown int flags for trial, iteration and invocation, each volatile and
 * reached through a static AtomicIntegerFieldUpdater. The updaters change one instance's field
 * atomically without wrapping each flag in its own atomic object.
 */
public class IntTest_TestStateEncode_jmhType_B2 extends IntTest_TestStateEncode_jmhType_B1 {

  /**
   * Trial pair. Both start at 0, and each is separate, so work on one leaves the other unchanged.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * Shared by all instances. compareAndSet(state, 0, 1) changes this field only when the state
   * object's value is still 0.
   */
  public final static AtomicIntegerFieldUpdater<IntTest_TestStateEncode_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_TestStateEncode_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<IntTest_TestStateEncode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_TestStateEncode_jmhType_B2.class, "tearTrialMutex");


  /**
   * Iteration pair, following the same layout.
   */
  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<IntTest_TestStateEncode_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_TestStateEncode_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<IntTest_TestStateEncode_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_TestStateEncode_jmhType_B2.class, "tearIterationMutex");

  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  /**
   * newUpdater reflects on the field named here when the class loads. A mismatched name or type
   * makes loading fail.
   */
  public final static AtomicIntegerFieldUpdater<IntTest_TestStateEncode_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_TestStateEncode_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<IntTest_TestStateEncode_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_TestStateEncode_jmhType_B2.class, "tearInvocationMutex");
}

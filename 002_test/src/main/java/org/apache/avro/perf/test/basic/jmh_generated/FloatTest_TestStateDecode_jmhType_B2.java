/*
 * Holds trial, iteration and invocation setup and teardown flags as volatile ints. Each flag has a
 * static AtomicIntegerFieldUpdater for atomic reads and changes on a given instance. All six
 * updaters are shared across instances.
 */
package org.apache.avro.perf.test.basic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class FloatTest_TestStateDecode_jmhType_B2 extends FloatTest_TestStateDecode_jmhType_B1 {

  /**
   * Trial pair. Both flags start at 0 and stay separate, so they never interfere with each other.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * Used as compareAndSet(state, 0, 1). It returns true only for the caller that finds this
   * instance's field at 0.
   */
  public final static AtomicIntegerFieldUpdater<FloatTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(FloatTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<FloatTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(FloatTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");


  /**
   * Iteration pair, independent of the trial and invocation fields.
   */
  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<FloatTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(FloatTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<FloatTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(FloatTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");

  /**
   * Invocation pair, in the same layout as the pairs above.
   */
  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  /**
   * The name string must match a volatile int field of this class, or newUpdater throws during
   * class initialization.
   */
  public final static AtomicIntegerFieldUpdater<FloatTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(FloatTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<FloatTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(FloatTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
}

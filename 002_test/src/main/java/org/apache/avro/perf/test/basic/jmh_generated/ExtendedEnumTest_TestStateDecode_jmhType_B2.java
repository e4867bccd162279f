package org.apache.avro.perf.test.basic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ExtendedEnumTest_TestStateDecode_jmhType_B2 extends ExtendedEnumTest_TestStateDecode_jmhType_B1 {

  /**
   * Trial-level pair. The setup and teardown flags are separate fields, so an atomic change to one
   * never disturbs the other, and both start at 0.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * Static and final, so every instance shares this one updater. Callers pass the instance, for
   * example compareAndSet(state, 0, 1), and that succeeds only while that instance's
   * setupTrialMutex is still 0.
   */
  public final static AtomicIntegerFieldUpdater<ExtendedEnumTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ExtendedEnumTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<ExtendedEnumTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ExtendedEnumTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");


  /**
   * Iteration-level pair. It has its own fields, so its values stay independent of the trial and
   * invocation flags.
   */
  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<ExtendedEnumTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ExtendedEnumTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<ExtendedEnumTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ExtendedEnumTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");

  /**
   * Invocation-level pair, handled through the two updaters below in the same way as the other
   * levels.
   */
  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  /**
   * The field name string must match the volatile int field above exactly. Otherwise newUpdater
   * throws while the class initializes.
   */
  public final static AtomicIntegerFieldUpdater<ExtendedEnumTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ExtendedEnumTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<ExtendedEnumTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ExtendedEnumTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
}

package org.apache.avro.perf.test.basic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Stores trial, iteration and invocation setup and teardown flags as volatile ints. Each flag has
 * a static AtomicIntegerFieldUpdater, so atomic changes need no extra object per flag. Each
 * updater call acts on the instance it is given.
 */
public class LongTest_TestStateDecode_jmhType_B2 extends LongTest_TestStateDecode_jmhType_B1 {

  /**
   * Trial flags. They start at 0 and are kept volatile because the updaters require it.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * compareAndSet(state, 0, 1) returns true for exactly one caller while this instance's field
   * moves from 0 to 1.
   */
  public final static AtomicIntegerFieldUpdater<LongTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(LongTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<LongTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(LongTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");


  /**
   * Iteration flags, stored apart from the trial and invocation levels.
   */
  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<LongTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(LongTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<LongTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(LongTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");

  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  /**
   * A name that does not match a volatile int field here makes newUpdater throw while the class
   * initializes.
   */
  public final static AtomicIntegerFieldUpdater<LongTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(LongTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<LongTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(LongTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
}

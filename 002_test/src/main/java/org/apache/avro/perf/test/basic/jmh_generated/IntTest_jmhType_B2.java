package org.apache.avro.perf.test.basic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Adds paired setup and teardown volatile int flags for trial, iteration and invocation. Each flag
 * gets a static updater that changes it atomically on the instance passed in.
 */
public class IntTest_jmhType_B2 extends IntTest_jmhType_B1 {

  /**
   * These start at 0 by default and must stay volatile ints for newUpdater to accept them.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * The field is looked up by this string when the class loads, so it must match the field name
   * above.
   */
  public final static AtomicIntegerFieldUpdater<IntTest_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<IntTest_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_jmhType_B2.class, "tearTrialMutex");


  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<IntTest_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<IntTest_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_jmhType_B2.class, "tearIterationMutex");

  /**
   * Invocation pair, separate from the trial and iteration flags.
   */
  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  public final static AtomicIntegerFieldUpdater<IntTest_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<IntTest_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_jmhType_B2.class, "tearInvocationMutex");
}

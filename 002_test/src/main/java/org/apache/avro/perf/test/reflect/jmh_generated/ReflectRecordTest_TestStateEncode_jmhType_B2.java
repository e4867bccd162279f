/*
 * Extends the record encode state's parent class with six volatile int flags, covering setup and
 * teardown at the trial, iteration and invocation levels. Each flag has its own static
 * AtomicIntegerFieldUpdater for atomic compare-and-set on whichever instance is passed in. Nothing
 * in the class writes the flags, so they stay at 0 unless outside code changes them.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectRecordTest_TestStateEncode_jmhType_B2 extends ReflectRecordTest_TestStateEncode_jmhType_B1 {

  /**
   * These must remain volatile int fields named exactly as in the updater strings below; otherwise
   * newUpdater throws during class initialization.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * One static updater covers every instance, so no atomic object is allocated per flag.
   */
  public final static AtomicIntegerFieldUpdater<ReflectRecordTest_TestStateEncode_jmhType_B2> setupTrialMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectRecordTest_TestStateEncode_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<ReflectRecordTest_TestStateEncode_jmhType_B2> tearTrialMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectRecordTest_TestStateEncode_jmhType_B2.class, "tearTrialMutex");

  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<ReflectRecordTest_TestStateEncode_jmhType_B2> setupIterationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectRecordTest_TestStateEncode_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<ReflectRecordTest_TestStateEncode_jmhType_B2> tearIterationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectRecordTest_TestStateEncode_jmhType_B2.class, "tearIterationMutex");

  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  public final static AtomicIntegerFieldUpdater<ReflectRecordTest_TestStateEncode_jmhType_B2> setupInvocationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectRecordTest_TestStateEncode_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<ReflectRecordTest_TestStateEncode_jmhType_B2> tearInvocationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectRecordTest_TestStateEncode_jmhType_B2.class, "tearInvocationMutex");
}

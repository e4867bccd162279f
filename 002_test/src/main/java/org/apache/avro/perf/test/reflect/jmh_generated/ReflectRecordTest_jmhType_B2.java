/*
 * Holds six volatile int flags above ReflectRecordTest_jmhType_B1, a setup flag and a teardown
 * flag for the trial, iteration and invocation levels. Each flag comes with a static
 * AtomicIntegerFieldUpdater for atomic updates on any instance. No methods are declared.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectRecordTest_jmhType_B2 extends ReflectRecordTest_jmhType_B1 {

  /**
   * The flags default to 0. Each field's name must match its updater's string, or newUpdater fails
   * when the class initializes.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * The updater is shared by all instances and operates on the object passed to each call.
   */
  public final static AtomicIntegerFieldUpdater<ReflectRecordTest_jmhType_B2> setupTrialMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectRecordTest_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<ReflectRecordTest_jmhType_B2> tearTrialMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectRecordTest_jmhType_B2.class, "tearTrialMutex");

  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<ReflectRecordTest_jmhType_B2> setupIterationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectRecordTest_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<ReflectRecordTest_jmhType_B2> tearIterationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectRecordTest_jmhType_B2.class, "tearIterationMutex");

  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  public final static AtomicIntegerFieldUpdater<ReflectRecordTest_jmhType_B2> setupInvocationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectRecordTest_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<ReflectRecordTest_jmhType_B2> tearInvocationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectRecordTest_jmhType_B2.class, "tearInvocationMutex");
}

/*
 * Extends the encode state's parent class with six volatile int flags, one for setup and one for
 * teardown at each of the trial, iteration and invocation levels. A static
 * AtomicIntegerFieldUpdater beside each flag gives atomic access to that field on any instance,
 * without a separate atomic object per flag. No method in this class reads or writes the flags.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2 extends ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B1 {

  /**
   * These fields must stay volatile int and keep these exact names, because newUpdater rejects any
   * other field type and looks each field up by its string name.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  public final static AtomicIntegerFieldUpdater<ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2> setupTrialMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2> tearTrialMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2.class, "tearTrialMutex");

  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2> setupIterationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2> tearIterationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2.class, "tearIterationMutex");

  /**
   * The invocation pair follows the same rule. All six flags hold 0 until they are written, either
   * through an updater or directly.
   */
  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  public final static AtomicIntegerFieldUpdater<ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2> setupInvocationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2> tearInvocationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedObjectArrayTest_TestStateEncode_jmhType_B2.class, "tearInvocationMutex");
}

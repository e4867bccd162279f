/*
 * Declares six volatile int flags on top of its parent class, one setup flag and one teardown flag
 * for each of the trial, iteration and invocation levels. Each flag has a matching static
 * AtomicIntegerFieldUpdater, so code holding an instance can compare-and-set that flag atomically
 * without wrapping it in a separate atomic object. The class defines no methods and never sets a
 * flag itself.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2 extends ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B1 {

  /**
   * Every flag starts at 0, the int default; each field name must match the string given to
   * newUpdater exactly, or class initialization fails.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * A single static updater serves all instances, acting on whichever object is passed to its
   * methods.
   */
  public final static AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2> setupTrialMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2> tearTrialMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2.class, "tearTrialMutex");

  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2> setupIterationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2> tearIterationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2.class, "tearIterationMutex");

  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  public final static AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2> setupInvocationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2> tearInvocationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B2.class, "tearInvocationMutex");
}

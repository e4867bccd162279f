/*
 * Adds six volatile int flags to its parent class, a setup flag and a teardown flag for each of
 * the trial, iteration and invocation levels. Each flag is paired with a static
 * AtomicIntegerFieldUpdater for atomic compare-and-set on any instance. No methods are declared
 * here, so every change to a flag comes from outside the class.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectNestedFloatArrayTest_jmhType_B2 extends ReflectNestedFloatArrayTest_jmhType_B1 {

  /**
   * newUpdater only accepts a volatile int field with this exact name, so renaming or retyping
   * either field breaks class initialization.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  public final static AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_jmhType_B2> setupTrialMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedFloatArrayTest_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_jmhType_B2> tearTrialMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedFloatArrayTest_jmhType_B2.class, "tearTrialMutex");

  /**
   * The iteration pair mirrors the trial pair, and both fields begin at 0.
   */
  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_jmhType_B2> setupIterationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedFloatArrayTest_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_jmhType_B2> tearIterationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedFloatArrayTest_jmhType_B2.class, "tearIterationMutex");

  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  public final static AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_jmhType_B2> setupInvocationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedFloatArrayTest_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<ReflectNestedFloatArrayTest_jmhType_B2> tearInvocationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedFloatArrayTest_jmhType_B2.class, "tearInvocationMutex");
}

/*
 * Holds six volatile int flags above ReflectNestedObjectArrayTest_jmhType_B1, a setup flag and a
 * teardown flag for each of the trial, iteration and invocation levels. Each flag has a static
 * AtomicIntegerFieldUpdater for atomic updates on any instance. No methods are declared.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectNestedObjectArrayTest_jmhType_B2 extends ReflectNestedObjectArrayTest_jmhType_B1 {

  /**
   * Each flag defaults to 0. Renaming one without changing its updater's string makes newUpdater
   * throw when the class initializes.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * The updater is static and shared, and it acts on whichever instance is passed to its methods.
   */
  public final static AtomicIntegerFieldUpdater<ReflectNestedObjectArrayTest_jmhType_B2> setupTrialMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedObjectArrayTest_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<ReflectNestedObjectArrayTest_jmhType_B2> tearTrialMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedObjectArrayTest_jmhType_B2.class, "tearTrialMutex");

  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<ReflectNestedObjectArrayTest_jmhType_B2> setupIterationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedObjectArrayTest_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<ReflectNestedObjectArrayTest_jmhType_B2> tearIterationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedObjectArrayTest_jmhType_B2.class, "tearIterationMutex");

  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  public final static AtomicIntegerFieldUpdater<ReflectNestedObjectArrayTest_jmhType_B2> setupInvocationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedObjectArrayTest_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<ReflectNestedObjectArrayTest_jmhType_B2> tearInvocationMutexUpdater
          = AtomicIntegerFieldUpdater.newUpdater(ReflectNestedObjectArrayTest_jmhType_B2.class, "tearInvocationMutex");
}

package org.apache.avro.perf.test.basic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Six volatile int flags, paired as setup and teardown for trial, iteration and invocation. Each
 * has a static updater so any holder of an instance can change it atomically.
 */
public class FloatTest_jmhType_B2 extends FloatTest_jmhType_B1 {

  /**
   * Both flags start at 0 by Java default, and they must remain volatile ints for the updaters.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * newUpdater binds by this field name when the class loads, so a renamed field makes class
   * initialization fail.
   */
  public final static AtomicIntegerFieldUpdater<FloatTest_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(FloatTest_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<FloatTest_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(FloatTest_jmhType_B2.class, "tearTrialMutex");


  /**
   * Iteration pair, stored separately so it never shares state with the other levels.
   */
  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<FloatTest_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(FloatTest_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<FloatTest_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(FloatTest_jmhType_B2.class, "tearIterationMutex");

  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  public final static AtomicIntegerFieldUpdater<FloatTest_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(FloatTest_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<FloatTest_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(FloatTest_jmhType_B2.class, "tearInvocationMutex");
}

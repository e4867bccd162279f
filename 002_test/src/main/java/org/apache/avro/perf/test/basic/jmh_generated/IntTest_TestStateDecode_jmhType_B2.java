package org.apache.avro.perf.test.basic.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Keeps a setup flag and a teardown flag for each of trial, iteration and invocation as volatile
 * ints. Each flag is changed atomically through its own static updater. The updaters belong to the
 * class, so every call supplies the instance to act on.
 */
public class IntTest_TestStateDecode_jmhType_B2 extends IntTest_TestStateDecode_jmhType_B1 {

  /**
   * Trial flags. They begin at 0, and their volatility lets the updaters below perform atomic
   * operations on them.
   */
  public volatile int setupTrialMutex;
  public volatile int tearTrialMutex;
  /**
   * For example, compareAndSet(state, 0, 1) succeeds for one caller and returns false for any
   * later caller while the field stays 1.
   */
  public final static AtomicIntegerFieldUpdater<IntTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
  public final static AtomicIntegerFieldUpdater<IntTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");


  /**
   * Iteration flags, independent of the trial and invocation ones.
   */
  public volatile int setupIterationMutex;
  public volatile int tearIterationMutex;
  public final static AtomicIntegerFieldUpdater<IntTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
  public final static AtomicIntegerFieldUpdater<IntTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");

  public volatile int setupInvocationMutex;
  public volatile int tearInvocationMutex;
  /**
   * The string must name a volatile int field here exactly, or class initialization fails inside
   * newUpdater.
   */
  public final static AtomicIntegerFieldUpdater<IntTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
  public final static AtomicIntegerFieldUpdater<IntTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(IntTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
}

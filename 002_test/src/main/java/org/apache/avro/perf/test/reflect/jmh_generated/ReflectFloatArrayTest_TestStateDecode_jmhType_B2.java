/*
 * Declares three pairs of volatile int flags, for set-up and tear-down at trial, iteration and
 * invocation level, and a static AtomicIntegerFieldUpdater for each flag. Through an updater, code
 * can compare-and-set that flag on any instance of this class or of a subclass. Each flag starts
 * at 0. With compareAndSet(state, 0, 1), the first thread gets true, and every later call gets
 * false until the field is set back to 0.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Adds only these flags on top of ReflectFloatArrayTest_TestStateDecode_jmhType_B1, so subclass
 * instances carry both.
 */
public class ReflectFloatArrayTest_TestStateDecode_jmhType_B2 extends ReflectFloatArrayTest_TestStateDecode_jmhType_B1 {
   
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * newUpdater looks the field up by this name string and requires it to be a volatile int, so
    * renaming or retyping setupTrialMutex makes class initialization fail.
    */
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_TestStateDecode_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_TestStateDecode_jmhType_B2.class, "setupTrialMutex");
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_TestStateDecode_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_TestStateDecode_jmhType_B2.class, "tearTrialMutex");
   
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_TestStateDecode_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_TestStateDecode_jmhType_B2.class, "setupIterationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_TestStateDecode_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_TestStateDecode_jmhType_B2.class, "tearIterationMutex");
   
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_TestStateDecode_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_TestStateDecode_jmhType_B2.class, "setupInvocationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_TestStateDecode_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_TestStateDecode_jmhType_B2.class, "tearInvocationMutex");
}

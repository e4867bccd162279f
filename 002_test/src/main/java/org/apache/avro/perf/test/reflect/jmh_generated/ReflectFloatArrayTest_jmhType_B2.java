/*
 * Gives each instance six volatile int fields, a set-up and a tear-down flag for trial, iteration
 * and invocation. Each field is paired with a static AtomicIntegerFieldUpdater for atomic updates.
 * All six start at 0 and change only through writes made elsewhere.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class ReflectFloatArrayTest_jmhType_B2 extends ReflectFloatArrayTest_jmhType_B1 {
   
   /**
    * Each field is reached through an updater built from its name, so the name here and the string
    * passed to newUpdater must match.
    */
   public volatile int setupTrialMutex;
   public volatile int tearTrialMutex;
   /**
    * If the string named no field, newUpdater would throw while the class initializes, and the
    * class could not load.
    */
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_jmhType_B2> setupTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_jmhType_B2.class, "setupTrialMutex");
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_jmhType_B2> tearTrialMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_jmhType_B2.class, "tearTrialMutex");
   
   public volatile int setupIterationMutex;
   public volatile int tearIterationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_jmhType_B2> setupIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_jmhType_B2.class, "setupIterationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_jmhType_B2> tearIterationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_jmhType_B2.class, "tearIterationMutex");
   
   /**
    * A separate field per level, so a compareAndSet on one flag leaves the other five untouched.
    */
   public volatile int setupInvocationMutex;
   public volatile int tearInvocationMutex;
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_jmhType_B2> setupInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_jmhType_B2.class, "setupInvocationMutex");
   public final static AtomicIntegerFieldUpdater<ReflectFloatArrayTest_jmhType_B2> tearInvocationMutexUpdater = AtomicIntegerFieldUpdater.newUpdater(ReflectFloatArrayTest_jmhType_B2.class, "tearInvocationMutex");
}

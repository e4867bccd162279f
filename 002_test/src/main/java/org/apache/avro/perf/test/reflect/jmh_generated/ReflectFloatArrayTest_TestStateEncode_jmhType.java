/*
 * Declares nothing itself; all its state comes from
 * ReflectFloatArrayTest_TestStateEncode_jmhType_B3.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectFloatArrayTest_TestStateEncode_jmhType extends ReflectFloatArrayTest_TestStateEncode_jmhType_B3 {
}

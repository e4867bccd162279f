/*
 * Declares no members; its fields all come from ReflectIntArrayTest_TestStateEncode_jmhType_B3.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectIntArrayTest_TestStateEncode_jmhType extends ReflectIntArrayTest_TestStateEncode_jmhType_B3 {
}

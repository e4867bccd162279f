/*
 * Declares no members; instances hold only what the parent class defines.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectLargeFloatArrayTest_TestStateEncode_jmhType
        extends ReflectLargeFloatArrayTest_TestStateEncode_jmhType_B3 {
}

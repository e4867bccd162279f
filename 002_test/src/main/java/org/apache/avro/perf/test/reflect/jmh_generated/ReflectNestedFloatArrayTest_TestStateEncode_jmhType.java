/*
 * Declares no members; instances hold only what the parent class defines.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectNestedFloatArrayTest_TestStateEncode_jmhType
        extends ReflectNestedFloatArrayTest_TestStateEncode_jmhType_B3 {
}

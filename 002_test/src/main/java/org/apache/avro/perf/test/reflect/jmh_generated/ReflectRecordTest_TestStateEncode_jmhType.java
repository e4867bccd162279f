/*
 * Adds no fields or methods; all state comes from ReflectRecordTest_TestStateEncode_jmhType_B3.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectRecordTest_TestStateEncode_jmhType extends ReflectRecordTest_TestStateEncode_jmhType_B3 {
}

/*
 * Has no members of its own, only those of
 * ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B3.
 */
package org.apache.avro.perf.test.reflect.jmh_generated;

public class ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType extends ReflectLargeFloatArrayBlockedTest_TestStateEncode_jmhType_B3 {
}

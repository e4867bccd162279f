/*
 * An empty subclass that adds nothing to GenericWithDefaultTest_TestStateEncode_jmhType_B3.
 */
package org.apache.avro.perf.test.generic.jmh_generated;

public class GenericWithDefaultTest_TestStateEncode_jmhType extends GenericWithDefaultTest_TestStateEncode_jmhType_B3 {
}

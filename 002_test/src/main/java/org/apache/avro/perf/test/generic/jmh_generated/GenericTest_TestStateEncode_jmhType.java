/*
 * An empty subclass that adds nothing to GenericTest_TestStateEncode_jmhType_B3.
 */
package org.apache.avro.perf.test.generic.jmh_generated;

public class GenericTest_TestStateEncode_jmhType extends GenericTest_TestStateEncode_jmhType_B3 {
}

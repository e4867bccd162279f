/*
 * Concrete class relying solely on the superclass it extends.
 */
package org.apache.avro.perf.test.record.jmh_generated;

public class ValidatingRecordTest_TestStateDecode_jmhType extends ValidatingRecordTest_TestStateDecode_jmhType_B3 {
}

package org.apache.avro.perf.test.basic.jmh_generated;

/**
 * Concrete end of the B3 chain, created through an empty constructor.
 */
public class IntTest_TestStateEncode_jmhType extends IntTest_TestStateEncode_jmhType_B3 {

  public IntTest_TestStateEncode_jmhType()  {
  }
}

/*
 * An empty subclass that adds nothing to GenericWithPromotionTest_jmhType_B3.
 */
package org.apache.avro.perf.test.generic.jmh_generated;

public class GenericWithPromotionTest_jmhType extends GenericWithPromotionTest_jmhType_B3 {
}

/*
 * Declares one public class with no members at all.
 */
package org.apache.avro.perf.test.basic;

public class DoubleTest {
}

/*
 * Two empty public static nested types, each with only an implicit constructor.
 */
package org.apache.avro.perf.test.reflect;

public class ReflectNestedFloatArrayTest {
	public static class TestStateDecode {
	}

	public static class TestStateEncode {
	}
}

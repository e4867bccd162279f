/*
 * Declares an empty public class with no fields or methods.
 */
package com.evtator.dv.gui.util;

public class PropertyPromise {
}

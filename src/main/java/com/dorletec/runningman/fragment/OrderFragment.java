/*
 * Declares an empty public class with no fields, methods or base type.
 */
package com.dorletec.runningman.fragment;

public class OrderFragment {
}

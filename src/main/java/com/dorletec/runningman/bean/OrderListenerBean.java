package com.dorletec.runningman.bean;

/**
 * Only held, never read, by OrderListAdapter.
 */
public class OrderListenerBean {
}

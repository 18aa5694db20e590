package com.mivibex.bill;

/**
 * Billing state kept by the licence (auth) tool.
 */
public class BillEntity {
}

/*
 * Plain holder of three public permission values, one of them an int array.
 */
package com.mivibex.adapter;

public class AAA_PUPermissions {
    public int cansee;
    public int[] channel;
    public int config;
}

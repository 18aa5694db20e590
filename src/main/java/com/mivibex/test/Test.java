package com.mivibex.test;

/**
 * 测试类.
 */
public class Test {
}

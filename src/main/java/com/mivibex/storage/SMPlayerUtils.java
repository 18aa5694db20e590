/*
 * Declares a public class with no fields or methods.
 */
package com.mivibex.storage;

public class SMPlayerUtils
{
}

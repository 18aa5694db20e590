/*
 * Carries a single int file length for an update.
 */
package com.mivibex.adapter;

public class LSCT_Update {
	public int iFileLength;
}

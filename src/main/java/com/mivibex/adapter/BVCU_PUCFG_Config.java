/*
 * Device configuration carried as a JSON document plus its JSON schema.
 */
package com.mivibex.adapter;

public class BVCU_PUCFG_Config{
	 public String   pJsonConfig;
	 public String    pJsonSchema;
}

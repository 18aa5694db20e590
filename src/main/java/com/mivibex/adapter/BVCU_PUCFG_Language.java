package com.mivibex.adapter;

/**
 * Holds the current language and the list of choices. The current value is a string, not an index.
 */
public class BVCU_PUCFG_Language {
    public String  szLanguage;
    public String[] szLanguages;
}

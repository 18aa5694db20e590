package com.mivibex.dispatch.view.sortlist;

public class CharacterParser {
}

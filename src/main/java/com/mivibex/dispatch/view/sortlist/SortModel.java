package com.mivibex.dispatch.view.sortlist;

public class SortModel {
}

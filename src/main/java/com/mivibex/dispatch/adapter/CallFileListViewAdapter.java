package com.mivibex.dispatch.adapter;

public class CallFileListViewAdapter {
}

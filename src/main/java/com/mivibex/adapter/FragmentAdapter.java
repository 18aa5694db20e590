package com.mivibex.adapter;

public class FragmentAdapter {
}

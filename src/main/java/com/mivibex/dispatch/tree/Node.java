package com.mivibex.dispatch.tree;

public class Node {
}

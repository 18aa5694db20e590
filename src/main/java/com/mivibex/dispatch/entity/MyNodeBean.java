package com.mivibex.dispatch.entity;

public class MyNodeBean {
}

package com.mivibex.conf;

public class ConfEventBean {
}

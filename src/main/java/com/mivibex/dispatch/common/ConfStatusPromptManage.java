package com.mivibex.dispatch.common;

public class ConfStatusPromptManage {
}

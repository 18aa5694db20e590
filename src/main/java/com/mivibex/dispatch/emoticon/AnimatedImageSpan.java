package com.mivibex.dispatch.emoticon;

public class AnimatedImageSpan {
}

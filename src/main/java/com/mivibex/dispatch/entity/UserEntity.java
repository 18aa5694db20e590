package com.mivibex.dispatch.entity;

public class UserEntity {
}

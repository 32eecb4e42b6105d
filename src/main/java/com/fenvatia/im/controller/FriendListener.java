package com.fenvatia.im.controller;
public interface FriendListener {}

package com.fenvatia.im.controller;
public interface GroupInfoChangeListener {}

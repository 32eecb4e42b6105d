package com.fenvatia.im.controller.callrecord;
public class Base64 {}

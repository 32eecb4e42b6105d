package com.fenvatia.im.model;
public class MD5 {}

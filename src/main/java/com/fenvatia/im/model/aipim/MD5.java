package com.fenvatia.im.model.aipim;
public class MD5 {}

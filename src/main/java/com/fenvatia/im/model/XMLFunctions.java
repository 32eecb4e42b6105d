package com.fenvatia.im.model;
public class XMLFunctions {}

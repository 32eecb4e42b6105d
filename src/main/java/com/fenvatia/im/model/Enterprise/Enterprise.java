package com.fenvatia.im.model.Enterprise;
public class Enterprise {}

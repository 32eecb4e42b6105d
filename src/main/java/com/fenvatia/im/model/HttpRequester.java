package com.fenvatia.im.model;
public class HttpRequester {}

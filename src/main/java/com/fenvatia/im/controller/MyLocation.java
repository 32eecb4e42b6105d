package com.fenvatia.im.controller;
public class MyLocation {}

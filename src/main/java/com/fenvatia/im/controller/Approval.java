package com.fenvatia.im.controller;
public class Approval {}

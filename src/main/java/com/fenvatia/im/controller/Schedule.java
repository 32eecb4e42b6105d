package com.fenvatia.im.controller;
public class Schedule {}

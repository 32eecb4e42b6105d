package com.fenvatia.im.controller;
public class GroupController {}

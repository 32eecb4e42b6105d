package com.fenvatia.im.controller.callrecord;
public class ContactsController {}

package com.fenvatia.im.controller.callrecord;
public interface ICallRecordProvider {}

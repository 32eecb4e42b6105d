package com.fenvatia.im.model;
public class AttachmentExtensionItem {}

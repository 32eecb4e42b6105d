package com.fenvatia.im.controller;
public class VideoChatInviteMsg {}

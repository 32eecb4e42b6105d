package com.fenvatia.imdemo.util;

/**
 * 语音播放者。聊天界面持有一个，语音的播放由 AudioUtil 完成，这里没有别的状态。
 */
public class VoicePlayer {
}

package com.fenvatia.aipim.m.other;

/**
 * 文档模块的版本检查，与主程序共用 imdemo.doc_update.UpdateManager
 */
public class UpdateManager extends com.fenvatia.imdemo.doc_update.UpdateManager {
}

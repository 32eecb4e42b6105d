package com.fenvatia.imdemo.doc_update;

/**
 * 服务器上的最新版本信息，与文档模块共用 aipim.m.entity.VersionEntity
 */
public class VersionEntity extends com.fenvatia.aipim.m.entity.VersionEntity {
}

package com.fenvatia.imdemo.controller.approve.model;

/**
 * 币种：服务器给出的编号和名称，与审批类型一样是 code 和 name
 */
public class CurrCate extends EventTypeModel {
}

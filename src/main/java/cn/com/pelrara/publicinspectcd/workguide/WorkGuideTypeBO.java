package cn.com.pelrara.publicinspectcd.workguide;

import cn.com.pelrara.publicinspectcd.serverprovider.ServerTypeBO;

/**
 * 办事指南类型: a main type (subTypeID 0) or one of its sub types; the same shape as a service type.
 */
public class WorkGuideTypeBO extends ServerTypeBO {
	private static final long serialVersionUID = 1L;
}

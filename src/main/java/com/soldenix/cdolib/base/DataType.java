package com.soldenix.cdolib.base;

/**
 * 数据类型: the type codes are listed in ObjectExt's header comment.
 */
public interface DataType
{
}

package cn.com.pelrara.publicinspectcd.itf;

import android.content.ContentValues;

/**
 * 此接口是将其他（Cursor、String等）类型数据转换程为ContentValues的工具接口
 *
 * @param <F> 源类型
 */
public interface IContentValuesConverter<F> extends IConvert<F, ContentValues>
{
}

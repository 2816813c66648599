package cn.com.pelrara.publicinspectcd.itf;

import android.database.Cursor;

/**
 * 此接口是将Cursor转换程其他（String等）数据格式的工具接口
 *
 * @param <T> 目标类型
 */
public interface ICursorProcessor<T> extends IConvert<Cursor, T>
{

}

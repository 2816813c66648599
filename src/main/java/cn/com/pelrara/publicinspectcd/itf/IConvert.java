package cn.com.pelrara.publicinspectcd.itf;

/**
 * 类型转换的工具接口,用于将“F”类型转换程“T”。
 *</br> 主要是在一些通用框架的需要对各种类型数据进行处理的情况下
 *
 * @param <F> 源类型
 * @param <T> 目标类型
 */
public interface IConvert<F, T>
{
    /**
     * Returns the value of type T built from the given source value.
     */
    T convert(F fromVal);
}

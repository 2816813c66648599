/*
 * Common contract for the parsers in this package: each turns an XML response string into a list
 * of parsed objects.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import java.util.List;

public interface IBoListAssemler {

	public List<?> getBoList(String xmlData);
}

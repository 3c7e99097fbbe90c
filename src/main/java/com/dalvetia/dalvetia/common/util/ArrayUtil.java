/*
 * Null-tolerant list checks. With pageSize 20, a list of 19 counts as empty and a list of 20 does
 * not.
 */
package com.dalvetia.dalvetia.common.util;

import java.util.List;

public class ArrayUtil {

	/** null或没有元素 */
	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/** null或不足一页（少于pageSize条）：列表据此关闭"加载更多" */
	public static boolean isEmpty(List<?> list, int pageSize) {
		return list == null || list.size() < pageSize;
	}
}

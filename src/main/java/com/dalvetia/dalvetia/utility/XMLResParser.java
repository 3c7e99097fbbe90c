/*
 * Builds a tree of Node objects from a compiled XML resource using a pull parser. The outermost
 * element becomes the RootData, each nested item element becomes an Item that reads its sensor
 * attributes, and every other element becomes a plain Node. A stack of open elements links each
 * start tag to its parent and is popped at each end tag. Callers then pull Items out of the tree
 * with getChildren. On any exception the stack trace is printed and the tree built so far is
 * returned.
 */
package com.dalvetia.dalvetia.utility;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析res/xml下的配置：根元素为RootData，其下每个&lt;item&gt;为一个Item，其他元素为普通Node
 */
public class XMLResParser {
	private Context mContext;

	public XMLResParser(Context context) {
		mContext = context;
	}

	public RootData parser(int xmlResId) {
		RootData root = new RootData();
		// Holds the open elements from the root down to the current one. The last entry is the
		// parent of the next start tag.
		List<Node> stack = new ArrayList<Node>();
		XmlResourceParser xml = mContext.getResources().getXml(xmlResId);
		try {
			int type;
			while ((type = xml.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					Node node;
					// The first start tag reuses the prebuilt root, so the result is never null,
					// even when parsing fails early.
					if (stack.isEmpty()) {
						node = root;
					} else {
						// Items read their attributes here, while the parser is still on their
						// start tag. After next() moves on, the attributes are no longer
						// available.
						node = "item".equals(xml.getName()) ? new Item(xml) : new Node();
						stack.get(stack.size() - 1).children.add(node);
					}
					stack.add(node);
				} else if (type == XmlPullParser.END_TAG) {
					// Each end tag closes the most recently opened element, so the stack depth
					// always matches the current nesting.
					stack.remove(stack.size() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The parser is closed on both the normal path and the error path.
			xml.close();
		}
		return root;
	}

	public static class Node {
		/**
		 * Child nodes in document order, filled by parser as their start tags are read.
		 */
		List<Node> children = new ArrayList<Node>();

		/** 类型为cls的子元素，按文档顺序；deep为true时也找子元素的子元素 */
		@SuppressWarnings("unchecked")
		public <T extends Node> T[] getChildren(Class<T> cls, boolean deep) {
			List<T> result = new ArrayList<T>();
			collect(cls, deep, result);
			// Array.newInstance creates an array of the runtime class, so callers get an Item[]
			// rather than a Node[]. With no matches the array is empty, not null.
			return result.toArray((T[]) Array.newInstance(cls, result.size()));
		}

		@SuppressWarnings("unchecked")
		private <T extends Node> void collect(Class<T> cls, boolean deep, List<T> result) {
			for (Node child : children) {
				if (cls.isInstance(child)) {
					result.add((T) child);
				}
				if (deep) {
					child.collect(cls, true, result);
				}
			}
		}
	}

	public static class RootData extends Node {
	}

	/**
	 * 一个传感器：sensor_id、名称、在线/离线/不存在时的图标，以及max（读数达到它即超标，0为不限）
	 */
	public static class Item extends Node {
		private int sensor_id;
		private String sensor_name;
		private int icon;
		private int offline;
		private int noexist;
		private float max;

		Item(XmlResourceParser xml) {
			// An absent sensor_id gives the default 0.
			sensor_id = xml.getAttributeIntValue(null, "sensor_id", 0);
			sensor_name = xml.getAttributeValue(null, "sensor_name");
			// A value that is a resource reference gives its resource id. Otherwise the default 0
			// is used, meaning no icon was given.
			icon = xml.getAttributeResourceValue(null, "icon", 0);
			offline = xml.getAttributeResourceValue(null, "offline", 0);
			noexist = xml.getAttributeResourceValue(null, "noexist", 0);
			String maxValue = xml.getAttributeValue(null, "max");
			// A missing max gives 0. A value that is not a number makes parseFloat throw. That
			// item is then never added, and parser's catch ends the parse with the tree built so
			// far.
			max = maxValue == null ? 0 : Float.parseFloat(maxValue);
		}

		public int getSensor_id() {
			return sensor_id;
		}

		public String getSensor_name() {
			return sensor_name;
		}

		public int getIcon() {
			return icon;
		}

		public int getOffline() {
			return offline;
		}

		public int getNoexist() {
			return noexist;
		}

		public float getMax() {
			return max;
		}
	}
}

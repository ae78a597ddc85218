/*
 * Stores one parsed XML element as a tree node with a tag name, an attribute table, accumulated
 * text, a child list and a parent link. A parser builds each node with its parent, adds it as a
 * child and appends text pieces. getText restores entity characters, and toString turns the
 * subtree back into markup.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * 数据储存对象,解析后的数据通过此对象来存储。
 * </p>
 */
public final class XmlNode {
	/** 当前节点的标签名 */
	private String tagName;
	/** 子节点 */
	private Vector children;
	/** 节点的文本内容 */
	private StringBuffer text = null;
	/** 父节点*/
	protected XmlNode parent;
	/** 属性键值对 */
	private Hashtable attributes;
	/** 默认构造器用以生成默认标签名 */
	public XmlNode() {
		// Builds a root node named "unknown" with no parent and no attributes.
		this("unknown", null, null);
	}

	/** 释放数据,做好准备进入下一次xml解析 */
	public final void reset() {
		this.tagName = null;
		if (children != null) {
			// Empties the list instead of only dropping it, so a Vector returned earlier by
			// getChildren is emptied too.
			this.children.removeAllElements();
		}
		children = null;
		text = null;
		if (attributes != null) {
			attributes.clear();
		}
		attributes = null;
	}

	/**
	 * 构造器，参数为创建节点时所需要的各项数据
	 * 
	 * @param tagName
	 *            当前节点的标签名
	 * @param parent
	 *            父节点（如果为根节点parent=null)
	 * @param attributes
	 *            属性Key/Value对
	 */
	public XmlNode(String tagName, XmlNode parent, Hashtable attributes) {
		this.parent = parent;
		this.attributes = attributes;
		this.tagName = tagName;
	}

	/** 添加一个子节点 */
	public final void addChild(XmlNode child) {
		// Created lazily, so a null list means no child was ever added; toString relies on this to
		// choose the self-closing form.
		if (children == null) {
			children = new Vector(11);
		}
		children.addElement(child);
	}

	/** 添加文本内容 */
	public final void appendText(String s) {
		// Appending even an empty string makes text non-null, so toString then writes open and
		// close tags instead of "/>".
		if (text == null) {
			text = new StringBuffer();
		}
		text.append(s);
	}

	/** 获取父节点 */
	public final XmlNode getParent() {
		return parent;
	}

	/** 获取文本内容，并还原其中的XML实体字符 */
	public final String getText() {
		if (text == null) {
			return "";
		}
		String s = text.toString();
		if (s == null || s.length() <= 0) {
			return "";
		}
		if (s.indexOf("&") < 0) {
			return s;
		}
		StringBuffer m = new StringBuffer();
		char[] ca = s.toCharArray();
		int i = 0;
		// Decodes only &lt; &quot; &apos; &amp; and does not rescan its output, so "a&amp;lt;"
		// becomes "a&lt;"; any other '&' is copied as a plain character.
		while (i < ca.length) {
			if (ca[i] == '&') {
				if (ca[i + 1] == 'l' && ca[i + 2] == 't' && ca[i + 3] == ';') {
					m.append('<');
					i += 4;
					continue;
				} else if (ca[i + 1] == 'q' && ca[i + 2] == 'u'
						&& ca[i + 3] == 'o' && ca[i + 4] == 't'
						&& ca[i + 5] == ';') {
					m.append('"');
					i += 6;
					continue;
				} else if (ca[i + 1] == 'a' && ca[i + 2] == 'p'
						&& ca[i + 3] == 'o' && ca[i + 4] == 's'
						&& ca[i + 5] == ';') {
					m.append('\'');
					i += 6;
					continue;
				} else if (ca[i + 1] == 'a' && ca[i + 2] == 'm'
						&& ca[i + 3] == 'p' && ca[i + 4] == ';') {
					m.append('&');
					i += 5;
					continue;
				}
			}
			m.append(ca[i]);
			i++;
		}
		s = m.toString();
		return s;
	}

	/**
	 * @return 此节点的所有子节点对象
	 */
	public final Vector getChildren() {
		return children;
	}

	/**
	 * 返回XML字符串的文本方式
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('<');
		sb.append(tagName);
		if (attributes != null) {
			appendAttributes(sb);
		}
		// For example, tag "a" with no text and no children gives "<a/>", and with text "x" it
		// gives "<a>x</a>".
		if (children == null && text == null) {
			sb.append("/>");
		} else {
			sb.append('>');
		}
		StringBuffer sb2 = new StringBuffer(sb.toString());
		if (text != null) {
			// Writes the raw buffered text, not the unescaped result of getText.
			sb2.append(text);
		}
		if (children != null) {
			Enumeration enu = children.elements();
			while (enu.hasMoreElements()) {
				XmlNode child = (XmlNode) enu.nextElement();
				sb2.append(child.toString());
			}
		}
		String s = "";
		if (children != null || this.text != null) {
			s = new StringBuffer().append("</").append(tagName).append('>')
					.toString();
		}
		sb2.append(s);
		return sb2.toString();
	}

	private void appendAttributes(StringBuffer sb) {
		// Attributes appear in Hashtable enumeration order, not insertion order, and their values
		// are written unescaped.
		Enumeration enu = attributes.keys();
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();
			String value = (String) attributes.get(key);
			sb.append(new StringBuffer().append(' ').append(key).append("=\"")
					.append(value).append('"').toString());
		}
	}
	
	/** 返回节点的标签名 */
	public final String getTagName() {
		return tagName;
	}

}

package com.s.app.xml;

/**
 * 标记类
 */
interface XmlMarker {
}

package com.s.app.xml.message;

/**
 * 标记类
 */
interface ResponseMarker {
}

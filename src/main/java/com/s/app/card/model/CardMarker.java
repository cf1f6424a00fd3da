package com.s.app.card.model;

/**
 * 标记类
 */
interface CardMarker {
}

/*
 * Public interface with no methods; implementing it adds no obligations.
 */
package com.s.app.card.model;

public interface CardKind {
}

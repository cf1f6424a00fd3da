/*
 * Empty marker interface with no methods; CardHolder implements it.
 */
package com.s.app.card;

public interface CardModel {

}

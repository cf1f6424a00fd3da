/*
 * Declares a public class with no fields, methods or explicit constructor.
 */
package com.s.app.card.model;

public class CardInfo {

}

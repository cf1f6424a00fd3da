/*
 * Card model without fields or methods, implementing the two marker interfaces.
 */
package com.s.app.card.model;

import com.s.app.card.CardModel;

public class NoKeyEvent implements CardModel, CardKind{
}

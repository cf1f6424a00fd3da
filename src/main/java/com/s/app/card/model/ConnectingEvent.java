/*
 * Empty card model: its class is the only information it carries.
 */
package com.s.app.card.model;

import com.s.app.card.CardModel;

public class ConnectingEvent implements CardModel, CardKind{

}

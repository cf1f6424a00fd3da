/*
 * Keeps one CmdResponse handle, set at construction and never reassigned, tagged with the
 * CardModel and Holdable marker types.
 */
package com.s.app.card.model;

import com.s.app.card.CardModel;
import com.meldavex.ble.command.CmdResponse;

public class CardHolder implements CardModel, Holdable{
	private CmdResponse handle;
	public CardHolder(CmdResponse handle){
		this.handle = handle;
	}
	public CmdResponse getHandle(){
		return this.handle;
	}
}

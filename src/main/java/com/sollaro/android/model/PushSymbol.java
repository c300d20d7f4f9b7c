/*
 * Tracks one symbol's push subscription: the id used by the push service, bar mode, the current
 * subscription state and a field mask. Changes to the mask are flagged until a caller clears the
 * flag.
 */
package com.sollaro.android.model;

public class PushSymbol {
	public enum PushSymbolState{
		SUBSCRIPTION_REQUESTED,
		SUBSCRIPTION_REQUEST_SENT,
		SUBSCRIBED,
		UNSUBSCRIPTION_REQUESTED,
		UNSUBSCRIPTION_REQUEST_SENT,
		INIT;
	}
	
	private String symbolId; //The symbol id used by the push service
	private boolean barMode; //If barmode we only update real time tick via one line
	private PushSymbolState state; //Current state
	private boolean fidsChanged; 
	/**
	 * Default mask. The constructor compares the given mask against it, so passing 0x7FE0 leaves
	 * fidsChanged false and any other value sets it true.
	 */
	private int fidsMask = 0x7FE0;

	public PushSymbol(String symbolId, boolean barMode, int fidsMask) {
		this.symbolId = symbolId; 
		this.barMode = barMode;
		this.state = PushSymbolState.INIT;
		this.fidsChanged = false;
		setFidsMask(fidsMask);
	}

	public String getSymbolId() {
		return symbolId;
	}

	public void setSymbolId(String symbolId) {
		this.symbolId = symbolId;
	}

	public PushSymbolState getState() {
		return state;
	}

	/**
	 * Accepts any state; the order of transitions is not checked here.
	 */
	public void setState(PushSymbolState state) {
		this.state = state;
	}

	public boolean isBarMode() {
		return barMode;
	}

	public void setBarMode(boolean barMode) {
		this.barMode = barMode;
	}

	@Override
	public String toString() {
		return symbolId+" "+barMode+" "+state+" "+fidsMask;
	}

	public int getFidsMask() {
		return fidsMask;
	}

	/**
	 * Raises the flag only when the mask actually changes. The flag stays set until
	 * setFidsChanged(false) clears it.
	 */
	public void setFidsMask(int fidsMask) {
		if(this.fidsMask!=fidsMask){
			this.fidsMask = fidsMask;
			this.fidsChanged = true;
		}
	}

	public boolean isFidsChanged() {
		return fidsChanged;
	}

	public void setFidsChanged(boolean fidsChanged) {
		this.fidsChanged = fidsChanged;
	}
}

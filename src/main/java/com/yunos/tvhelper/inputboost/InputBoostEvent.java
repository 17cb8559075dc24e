/*
 * Holds one input request's six integers while it travels from sendMsg to SendThread's handler.
 */
package com.yunos.tvhelper.inputboost;

class InputBoostEvent {

	public InputBoostEvent(int eventtype, int type, int code, int x, int y,
			int value) {
		event_type = eventtype;
		this.type = type;
		this.code = code;
		this.x = x;
		this.y = y;
		this.value = value;
	}

	int event_type;
	int type;
	int code;
	int x;
	int y;
	int value;
}

package com.renvato.liga1.connectivity;

import com.zz.football.league.wc.afc.pro.R;

/**
 * Why a backend request failed, with the message shown for it.
 */
public enum BEResponseCode {

	SERVICE_NOT_AVAILABLE(R.string.error_service_not_available),
	NOT_FOUND(R.string.error_not_found),
	INVALID_DATA(R.string.error_invalid_data);

	private final int messageId;

	BEResponseCode(int messageId) {
		this.messageId = messageId;
	}

	public int getMessageId() {
		return messageId;
	}
}

/*
 * Two enums name the outcomes of billing requests and the states a purchase can reach.
 */
package net.lordarel.billing;

/**
 * The answers of the store's billing service.
 */
public class Consts {

	/** The answer to a request. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED
	}

	/** The state of a purchase of a product. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED
	}
}

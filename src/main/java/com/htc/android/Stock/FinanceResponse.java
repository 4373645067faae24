/*
 * Carries the outcome of one finance request: its kind (quote, chart, symbol or number), a status
 * where 0 is success and negative values are failures, a transaction time, and an untyped result
 * object.
 */
package com.htc.android.Stock;

public class FinanceResponse {
	public static final int FINANCE_TYPE_UNKNOW = -1;
	public static final int FINANCE_TYPE_QUOTE = 0;
	public static final int FINANCE_TYPE_CHART = 1;
	public static final int FINANCE_TYPE_SYMBOL = 2;
	public static final int FINANCE_TYPE_NUMBER = 3;
	public static final int FINANCE_STATUS_SUCCESS = 0;
	public static final int FINANCE_STATUS_REQUEST_ERROR = -1;
	public static final int FINANCE_STATUS_NO_DATA = -2;
	public static final int FINANCE_STATUS_NETWORK_ERROR = -2;
	public static final int FINANCE_STATUS_LOCAL_ERROR = -3;
	public static final int FINANCE_STATUS_TIMEOUT = -3;

	/**
	 * Both start at -1, the unknown type and the request-error status, until a response fills them
	 * in.
	 */
	int type = -1;
	int status = -1;
	long transactionTime = 0;
	Object result = null;
}

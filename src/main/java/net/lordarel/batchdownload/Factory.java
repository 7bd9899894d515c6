/*
 * Builds batch-download Transactions and stamps each with the next id from a shared static
 * counter. The two synchronized newTransaction overloads give concurrent callers distinct ids. The
 * counter starts at -1, so the first id after loading or after resetIdGenerator is 0.
 */
package net.lordarel.batchdownload;

class Factory {

	private static int id = -1;
	
	static synchronized Transaction newTransaction(String url, String appSection) {
		Transaction trx = new Transaction();
		trx.setUrl(url);
		// This overload leaves the Transaction's type at its default of DataFeed.
		trx.setFeedType(appSection);
		
		trx.setId(++id);

		return trx;
	}

	
	static synchronized Transaction newTransaction(String url, Type type) {
		Transaction trx = new Transaction();
		trx.setUrl(url);
		trx.setType(type);
		
		trx.setId(++id);

		return trx;
	}
	
	static void resetIdGenerator() {
		id = -1;
	}
}

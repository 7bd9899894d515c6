/*
 * Holds one batch-download request and its outcome. This covers the URL, a feed type or a payload
 * Type, the id assigned by Factory, and a Runnable to fire when the request finishes. Results go
 * in one of three places: a list of rows, a single row, or a model object. A completion flag marks
 * the request as done. Equality compares only ids.
 */
package net.lordarel.batchdownload;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

class Transaction {

	static final String TAG = Transaction.class.getName();

	// the end point data
	private String url;

	// feed type of the data returned
	private String feedType;

	// transaction id
	private int id;

	// after transaction is complete, fire gui update
	private Runnable finishedRunnable;

	// the data result as a collection of rows
	private List<DataRow> results;

	// single object
	private DataRow result;

	// the data model
	private Object dataModel;

	// transaction complete
	private boolean complete;

	/**
	 * Kept for transactions created through the feed-type overload of Factory.newTransaction,
	 * which never sets a type.
	 */
	private Type type = Type.DataFeed;

	String getUrl() {
		return url;
	}

	void setUrl(String url) {
		this.url = url;
	}

	String getFeedType() {
		return feedType;
	}

	void setFeedType(String appSection) {
		this.feedType = appSection;
	}

	/**
	 * Creates the list on first use, so callers never get null. The field itself is returned, so
	 * callers fill results by adding to it.
	 */
	List<DataRow> getResults() {
		if(results == null)
			results = new ArrayList<DataRow>();

		return results;
	}


	void setFinishedRunnable(Runnable finish) {
		this.finishedRunnable = finish;
	}

	Runnable getFinishedRunnable() {
		return this.finishedRunnable;
	}

	int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

	boolean isComplete() {
		return complete;
	}

	void setComplete(boolean complete) {
		this.complete = complete;
	}

	Type getType() {
		return type;
	}

	void setType(Type type) {
		this.type = type;
	}

	Object getDataModel() {
		return dataModel;
	}

	void setDataModel(Object dataModel) {
		this.dataModel = dataModel;
	}

	DataRow getResult() {
		return result;
	}

	void setResult(DataRow result) {
		this.result = result;
	}

	
	/**
	 * Two transactions are equal whenever their ids match, whatever their URLs or results.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if(o != null && o instanceof Transaction) {
			Transaction trx = (Transaction) o;
			if(trx.id == id)
				equals = true;
		}

		return equals;
	}

	@Override
	public int hashCode() {
		return !Utils.isEmpty(url) ? url.hashCode() : super.hashCode();
	}
}

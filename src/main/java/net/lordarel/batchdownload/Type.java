/*
 * Kinds of payload a Transaction can fetch; Transaction starts as DataFeed.
 */
package net.lordarel.batchdownload;

enum Type {
	DataFeed, Image;
}

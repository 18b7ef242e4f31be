/*
 * Pairs a document id with its card text; two entries are equal whenever their ids match.
 */
package ush.libclient;

class FavoriteDoc
{
	private int docId;
	private String docCard;
	
	public FavoriteDoc(int docId, String docCard)
	{
		this.docId = docId;
		this.docCard = docCard;
	}
	
	public int getDocId() {
		return docId;
	}

	public String getDocCard() {
		return docCard;
	}

	public boolean equals(Object o)
	{
		FavoriteDoc other = (FavoriteDoc)o;
		return other.docId == this.docId;
	}
}

/*
 * Holds one document search result: an id, card and extra text, a URL and a flag saying whether it
 * can be requested, all set by the constructor and changeable through setters.
 */
package ush.libclient;

class DocSearchResultAdapterData
{
	  private int docId;
	  private String docCard;
	  private String docExtra;
	  private String url;
	  private boolean canRequest;
	  
	  public DocSearchResultAdapterData(int docId, String docCard, String docExtra, String url, boolean canRequest)
	  {
		  this.docId = docId;
		  this.docCard = docCard;
		  this.docExtra = docExtra;
		  this.url = url;
		  this.canRequest = canRequest;
	  }
	  
	  public int getDocId() {
		return docId;
	}
	public void setDocId(int docId) {
		this.docId = docId;
	}
	public String getDocCard() {
		return docCard;
	}
	public void setDocCard(String docCard) {
		this.docCard = docCard;
	}
	public String getDocExtra() {
		return docExtra;
	}
	public void setDocExtra(String docExtra) {
		this.docExtra = docExtra;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Reads the request flag from the constructor or the last setCanRequest call.
	 */
	public boolean canRequest() {
		return canRequest;
	}
	public void setCanRequest(boolean canRequest) {
		this.canRequest = canRequest;
	}
}

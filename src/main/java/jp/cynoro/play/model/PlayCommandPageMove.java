/*
 * Holds a header_id and page_id pair, copied unchanged from the constructor arguments.
 */
package jp.cynoro.play.model;

public class PlayCommandPageMove {
	public int header_id;
	public int page_id;
	
	public PlayCommandPageMove(
		int header_id,
		int page_id
	) {
		this.header_id = header_id;
		this.page_id = page_id;
	}

}

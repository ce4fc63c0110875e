/*
 * Holds one parameter test: a param_type, a named parameter, a compare_type and compare_value kept
 * as strings, and a page_id, which the constructor copies without validation.
 */
package jp.cynoro.play.model;

public class PlayCommandUseGlobalParam {
	public int param_type;
	public String param_name;
	public String compare_type;
	public String compare_value;
	public int page_id;
	
	public PlayCommandUseGlobalParam(
		int param_type,
		String param_name,
		String compare_type,
		String compare_value,
		int page_id
	) {
		this.param_type = param_type;
		this.param_name = param_name;
		this.compare_type = compare_type;
		this.compare_value = compare_value;
		this.page_id = page_id;
	}
}

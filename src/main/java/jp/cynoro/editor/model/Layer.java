/*
 * Plain bean for a layer holding an id, a title and two ints x and y, with a no-argument
 * constructor and getter/setter pairs, the shape that java.beans XML encoding needs.
 */
package jp.cynoro.editor.model;

public class Layer {

	private int id = 0;
	private String title = "";
	private int x = 0;
	private int y = 0;

	public Layer() {

	}

	public Layer(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getX() {
		return x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getY() {
		return y;
	}

}

/*
 * Plain bean for a text box: id, title, size and position, a resource and its name, and a set of
 * integer settings, each read and written through a getter and setter.
 */
package jp.cynoro.editor.model;

public class TextBox {

	private int id = 0;
	private String title = "";
	private int width = 0;
	private int height = 0;
	private int x = 0;
	private int y = 0;
	private String resource = "";
	private String resource_name = "";
	private int mx = 0;
	private int my = 0;
	private int is_show_image = 0;
	/**
	 * These fields have no initializer and start at 0, like the ones above.
	 */
	private int font_type;
	private int text_r;
	private int text_g;
	private int text_b;
	private int display_type;
	private int is_Stop;
	private int is_line;
	private int row_spacing;
	

	/**
	 * No-argument constructor, which bean tools such as XMLDecoder need to create an instance.
	 */
	public TextBox() {

	}

	public TextBox(int id, String title) {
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

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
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

	/**
	 * Under bean naming, setMX and getMX give a property named MX, since two leading capitals keep
	 * their case.
	 */
	public void setMX(int mx) {
		this.mx = mx;
	}

	public int getMX() {
		return mx;
	}

	public void setMY(int my) {
		this.my = my;
	}

	public int getMY() {
		return my;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getResource() {
		return resource;
	}

	public void setResourceName(String resource_name) {
		this.resource_name = resource_name;
	}

	public String getResourceName() {
		return resource_name;
	}

	public void setIsShowImage(int is_show_image) {
		this.is_show_image = is_show_image;
	}

	public int getIsShowImage() {
		return is_show_image;
	}

	/**
	 * Accessors with underscores, such as getFont_type, give property names like font_type, unlike
	 * the camel-case style of getIsShowImage.
	 */
	public int getFont_type() {
		return font_type;
	}

	public void setFont_type(int fontType) {
		font_type = fontType;
	}

	public int getText_r() {
		return text_r;
	}

	public void setText_r(int textR) {
		text_r = textR;
	}

	public int getText_g() {
		return text_g;
	}

	public void setText_g(int textG) {
		text_g = textG;
	}

	public int getText_b() {
		return text_b;
	}

	public void setText_b(int textB) {
		text_b = textB;
	}

	public int getDisplay_type() {
		return display_type;
	}

	public void setDisplay_type(int displayType) {
		display_type = displayType;
	}

	public int getIs_Stop() {
		return is_Stop;
	}

	public void setIs_Stop(int isStop) {
		is_Stop = isStop;
	}

	public int getIs_line() {
		return is_line;
	}

	public void setIs_line(int isLine) {
		is_line = isLine;
	}

	public int getRow_spacing() {
		return row_spacing;
	}

	public void setRow_spacing(int rowSpacing) {
		row_spacing = rowSpacing;
	}

}

package jp.cynoro.editor.model;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.cynoro.editor.handler.GameResourceHandler;

/**
 * ゲーム設定のモデルクラス
 */
public class GameSetting implements Cloneable{

	// ゲームコード
	private String code = "";
	// ゲームタイトル
	private String title = "";
	// スタートボタン画像
	private String start_button = "設定されていません";
	// 目次画像
	private String front_cover = "設定されていません";
	// アイコン画像
	private String icon = "設定されていません";
	// ローディング画像
	private String loading = "設定されていません";
	// もっと遊べ画像
	private String imageMore = "設定されていません";
	// パッチコメント
	private String patch_comment = "";
	// ゲームコメント
	private String comment = "";
	// フォントサイズ
	private String font_size = "14";
	// フォント
	private String font = "設定されていません";
	// 文字速度
	private int speed = 0;
	// カーソル
	private int cursor = 0;
	// パッチ
	private int patch = 0;
	// 機種ＩＤ
	private String model = "";
	// カスタム機種かどうか（0:通常機種 1:カスタム機種）
	private String is_custom = "0";
	// ゲーム画像横幅
	private String custom_width = "320";
	// ゲーム画像縦幅
	private String custom_height = "480";

	// レイヤー
	private ArrayList<Layer> layers = new ArrayList<Layer>();
	// テキストボックス
	private ArrayList<TextBox> textBoxs = new ArrayList<TextBox>();

	// 数値型のパラメータ
	private ArrayList<Param> num_param_list = new ArrayList<Param>();
	// 文字型のパラメータ
	private ArrayList<Param> txt_param_list = new ArrayList<Param>();

	public GameSetting(){
		for(int i = 0;i < 32;i++){
			num_param_list.add(new Param( "NUM" + (i+1), "NUM" + (i+1), new Integer(0)));
		}
		for(int i = 0;i < 32;i++){
			txt_param_list.add(new Param( "TXT" + (i+1), "TXT" + (i+1), ""));
		}
	}

	/**
	 * コンストラクタ
	 */
	public GameSetting(String code){
		this.code = code;
		for(int i = 0;i < 32;i++){
			num_param_list.add(new Param( "NUM" + (i+1), "NUM" + (i+1), new Integer(0)));
		}
		for(int i = 0;i < 32;i++){
			txt_param_list.add(new Param( "TXT" + (i+1), "TXT" + (i+1), ""));
		}
	}

	/**
	 * XMLファイルを読み込む
	 * @param setting_file XMLファイルのパス
	 * @return　ゲーム設定（モデル）
	 */
	public static GameSetting load(String setting_file){
		GameSetting result = null;
		XMLDecoder decoder = null;
		try{
			GameResourceHandler.checkResourceConfig(setting_file, GameSetting.class, Layer.class, TextBox.class);
			decoder = new XMLDecoder(
			new BufferedInputStream( new FileInputStream(setting_file)));
			result = (GameSetting)decoder.readObject();
			return  result;
		}catch(Exception e){
			System.out.println(e.getMessage());
			return null;
		}finally{
			if(decoder != null){
				decoder.close();
			}
		}
	}

	/**
	 * XMLファイルを保存する
	 * @param setting_file XMLファイルのパス
	 * @return　true 成功 / false 失敗
	 */
	public boolean save(String setting_file){
		try{
			XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream( new FileOutputStream(setting_file)));
			encoder.writeObject(this);
			encoder.close();
			return true;
		}catch(Exception e){
			System.out.println(e.getMessage());
			return false;
		}
	}

	/**
	 * ゲームコードを設定する
	 * @param code ゲームコード
	 */
	public void setCode(String code){
		this.code = code;
	}

	/**
	 * ゲームコードを返す
	 * @return　ゲームコード
	 */
	public String getCode(){
		return this.code;
	}

	/**
	 * ゲームタイトルを設定する
	 * @param title ゲームタイトル
	 */
	public void setTitle(String title){
		this.title = title;
	}

	/**
	 * ゲームタイトルを返す
	 * @return　ゲームタイトル
	 */
	public String getTitle(){
		return this.title;
	}

	/**
	 * 目次画像ファイル名を設定する
	 * @param front_cover 目次画像ファイル名
	 */
	public void setFrontCover(String front_cover){
		this.front_cover = front_cover;
	}

	/**
	 * 目次画像ファイル名を返す
	 * @return　目次画像ファイル名
	 */
	public String getFrontCover(){
		return this.front_cover;
	}

	/**
	 * ローディング画像ファイル名を設定する
	 * @param loading ローディング画像ファイル名
	 */
	public void setLoading(String loading){
		this.loading = loading;
	}

	/**
	 * ローディング画像ファイル名を返す
	 * @return　ローディング画像ファイル名
	 */
	public String getLoading(){
		return this.loading;
	}

	/**
	 * もっと遊べ画像ファイル名を設定する
	 * @param imageMore もっと遊べ画像ファイル名
	 */
	public void setImageMore(String imageMore){
		this.imageMore = imageMore;
	}

	/**
	 * もっと遊べ画像ファイル名を返す
	 * @return　もっと遊べ画像ファイル名
	 */
	public String getImageMore(){
		return this.imageMore;
	}

	/**
	 * スタートボタン画像ファイル名を設定する
	 * @param start_button スタートボタン画像ファイル名
	 */
	public void setStartButton(String start_button){
		this.start_button = start_button;
	}

	/**
	 * スタートボタン画像ファイル名を返す
	 * @return　スタートボタン画像ファイル名
	 */
	public String getStartButton(){
		return this.start_button;
	}

	/**
	 * アイコン画像ファイル名を設定する
	 * @param icon アイコン画像ファイル名
	 */
	public void setIcon(String icon){
		this.icon = icon;
	}

	/**
	 * アイコン画像ファイル名を返す
	 * @return　アイコン画像ファイル名
	 */
	public String getIcon(){
		return this.icon;
	}

	/**
	 * パッチコメントを設定する
	 * @param patch_comment　パッチコメント
	 */
	public void setPatchComment(String patch_comment){
		this.patch_comment = patch_comment;
	}

	/**
	 * パッチコメントを返す
	 * @return　パッチコメント
	 */
	public String getPatchComment(){
		return this.patch_comment;
	}

	/**
	 * ゲームコメントを設定する
	 * @param comment　ゲームコメント
	 */
	public void setComment(String comment){
		this.comment = comment;
	}

	/**
	 * ゲームコメントを返す
	 * @return　ゲームコメント
	 */
	public String getComment(){
		return this.comment;
	}

	/**
	 * 文字速度を設定する
	 * @param speed　文字速度
	 */
	public void setSpeed(int speed){
		this.speed = speed;
	}

	/**
	 * 文字速度を返す
	 * @return　文字速度
	 */
	public int getSpeed(){
		if( speed > 2 ){
			return 0;
		}
		return speed;
	}

	/**
	 * カーソルを設定する
	 * @param cursor　カーソル
	 */
	public void setCursor(int cursor){
		this.cursor = cursor;
	}

	/**
	 * カーソルを返す
	 * @return　カーソル
	 */
	public int getCursor(){
		return this.cursor;
	}

	/**
	 * パッチを設定する
	 * @param patch　パッチ
	 */
	public void setPatch(int patch){
		this.patch = patch;
	}

	/**
	 * パッチを返す
	 * @return　パッチ
	 */
	public int getPatch(){
		return this.patch;
	}

	/**
	 * フォントサイズを設定する
	 * @param font_size　フォントサイズ
	 */
	public void setFontSize(String font_size){
		this.font_size = font_size;
	}

	/**
	 * フォントサイズを返す
	 * @return　フォントサイズ
	 */
	public String getFontSize(){
		return this.font_size;
	}

	/**
	 * フォントを設定する
	 * @param font　フォント
	 */
	public void setFont(String font){
		this.font = font;
	}

	/**
	 * フォントを返す
	 * @return　フォント
	 */
	public String getFont(){
		return this.font;
	}

	/**
	 * 機種コードを返す
	 * @return　機種コード
	 */
	public String getModel() {
		return model;
	}

	/**
	 * 機種コードを設定する
	 * @param model　機種コード
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * カスタム機種かどうかを設定する
	 * @param is_custom (0:通常機種 1:カスタム機種）
	 */
	public void setIsCustom(String is_custom) {
		this.is_custom = is_custom;
	}

	/**
	 * カスタム機種かどうかを返す
	 * @return is_custom (0:通常機種 1:カスタム機種）
	 */
	public String getIsCustom() {
		return this.is_custom;
	}

	/**
	 * ゲーム画像横幅を設定する
	 * @param custom_width ゲーム画像横幅
	 */
	public void setCustomWidth(String custom_width) {
		this.custom_width = custom_width;
	}

	/**
	 * ゲーム画像横幅を返す
	 * @return ゲーム画像横幅
	 */
	public String getCustomWidth() {
		return this.custom_width;
	}

	/**
	 * ゲーム画像縦幅を設定する
	 * @param custom_height ゲーム画像縦幅
	 */
	public void setCustomHeight(String custom_height) {
		this.custom_height = custom_height;
	}

	/**
	 * ゲーム画像縦幅を返す
	 * @return ゲーム画像縦幅
	 */
	public String getCustomHeight() {
		return this.custom_height;
	}

	/**
	 * レイヤーを設定する
	 * @param layers レイヤー
	 */
	public void setLayers(ArrayList<Layer> layers) {
		this.layers = layers;
	}

	/**
	 * レイヤーを返す
	 * @return レイヤー
	 */
	public ArrayList<Layer> getLayers() {
		return this.layers;
	}

	/**
	 * 文字型のパラメータを返す
	 * @return　文字型のパラメータ
	 */
	public ArrayList<Param> getTxtParams(){
		return this.txt_param_list;
	}

	/**
	 * 数値型のパラメータを返す
	 * @return　数値型のパラメータ
	 */
	public ArrayList<Param> getNumParams(){
		return this.num_param_list;
	}

	/**
	 * 最大のレイヤーＩＤの次の値を取得する
	 * @return　最大レイヤーＩＤ＋１（レイヤーが無い場合は1）
	 */
	public int getMaxLayerId() {
		if(layers == null || layers.size() < 1){
			return 1;
		}
		int tmp_id = 0;
		for(int i=0;i<layers.size();i++){
			Layer tmp = layers.get(i);
			if(tmp.getId() > tmp_id){
				tmp_id = tmp.getId();
			}
		}
		return tmp_id + 1; // 最大値の次の値を返す
	}

	/**
	 * テキストボックスを設定する
	 * @param textBoxs テキストボックス
	 */
	public void setTextBoxs(ArrayList<TextBox> textBoxs) {
		this.textBoxs = textBoxs;
	}

	/**
	 * テキストボックスを返す
	 * @return テキストボックス
	 */
	public ArrayList<TextBox> getTextBoxs() {
		return this.textBoxs;
	}

	/**
	 * 最大のテキストボックスＩＤの次の値を取得する
	 * @return　最大テキストボックスＩＤ＋１（テキストボックスが無い場合は1）
	 */
	public int getMaxTextBoxId() {
		if(textBoxs == null || textBoxs.size() < 1){
			return 1;
		}
		int tmp_id = 0;
		for(int i=0;i<textBoxs.size();i++){
			TextBox tmp = textBoxs.get(i);
			if(tmp.getId() > tmp_id){
				tmp_id = tmp.getId();
			}
		}
		return tmp_id + 1; // 最大値の次の値を返す
	}

	/**
	 * テキストボックスＩＤから該当するテキストボックスを返す
	 * @param id  テキストボックスＩＤ
	 * @return　該当テキストボックス（無い場合は先頭のテキストボックス）
	 */
	public TextBox getTextBoxById(String id){
		for(int i = 0; i < textBoxs.size();i++){
			TextBox textBox = textBoxs.get(i);
			if(id.equals(textBox.getId() + "")){
				return textBox;
			}
		}
		return textBoxs.get(0);
	}

	/**
	 * 指定サイズのテキストボックスＩＤを返す
	 * @param width：テキストボックス横幅
	 * @param height:テキストボックス縦幅
	 * @return　該当テキストボックスＩＤ
	 */
	public int getTextBoxId(int width, int height){
		for(int i = 0; i < textBoxs.size();i++){
			TextBox textBox = textBoxs.get(i);
			if(width == textBox.getWidth() && height == textBox.getHeight()){
				return textBox.getId();
			}
		}
		return 0;
	}

	/**
	 * レイヤーＩＤから該当するレイヤーを返す
	 * @param id  レイヤーＩＤ
	 * @return　該当レイヤ－（無い場合は先頭のレイヤー）
	 */
	public Layer getLayerById(String id){
		for(int i = 0; i < layers.size();i++){
			Layer layer = layers.get(i);
			if(id.equals(layer.getId() + "")){
				return layer;
			}
		}
		return layers.get(0);
	}

	/**
	 * ゲーム設定（モデル）をクローンする
	 * @return ゲーム設定（モデル）
	 */
	@Override
	public Object clone(){
		Object result = null;
		try {
			result = super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		return result;
	}

}

/*
 * Lets the user build an image animation from the project's IMAGE resources: an ordered list of
 * frames, a play mode and a frame count. The constructor only stores its inputs; createDialogArea
 * builds the widgets and restores the stored values into them. The Add and Delete buttons change
 * two lists that must stay aligned by index: setting_image_name_list holds the file names, and the
 * setting_image_list widget shows their titles. On OK, checkImage validates the input, then an
 * ImageAnimation is written as XML under the project's resource folder, the resource list is
 * saved, result is set to 1 and the dialog closes.
 */
package jp.cynoro.editor.editor;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.cynoro.editor.command.AbstractCommandDialog;
import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.ImageAnimation;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 画像ファイルのアニメーションを編集する画面
 */
public class EditorImageAnimationDialog extends AbstractCommandDialog {
	
	/**
	 * Every resource passed in by the caller; only its IMAGE entries are offered as frames, and
	 * the whole list is handed to GameResourceHandler.save on OK.
	 */
	private ArrayList<GameResource> resource_list;
	
	//画面最上部の素材画像一覧
	private List setting_image_list;
	//--[削除]ボタン
	private Button delete_image_button;
	
	//画面メッセージラベル
	private Text message_label;
	
	//設定済み画像のファイル名
	private ArrayList<String> setting_image_name_list= new ArrayList<String>();
	
	/**
	 * IMAGE resources in the same order as the image_list widget, so a selection index in that
	 * widget is also an index here.
	 */
	private ArrayList<GameResource> data_image_list= new ArrayList<GameResource>();
	
	/**
	 * Radio buttons for the play mode: play_1 saves type 1, play_2 saves type 2.
	 */
	private Button play_1;
	private Button play_2;
	
	/**
	 * Appends the resource selected in image_list to the frame lists.
	 */
	private Button add_image_button;
	private List image_list;
	
	//素材設定のプロジェクト
	private Project project;
	
	/**
	 * Read-only field that shows playTitle; checkImage still rejects it if it is blank.
	 */
	private Text title;
	/**
	 * Frame count text; checkImage accepts only non-empty digit strings.
	 */
	private Text countTitle;
	
	//パラメータ用
	private String playTitle;
	/**
	 * File name, relative to the project's resource folder, that the animation XML is written to
	 * on OK.
	 */
	private String playUFileName;
	/**
	 * Initial frame file names; createDialogArea iterates it, so it must not be null, and the
	 * dialog only reads it.
	 */
	private ArrayList<String> playFileNames;
	/**
	 * Only 2 selects the second radio button; any other value selects the first.
	 */
	private int playType;
	private int playCount;
	
	//ダイアログの結果（1:OK、0:キャンセル）
    public int result=0;
    	//------------------------------------------------
	/**
	 * アニメーションを編集する画面の表示
	 */
	public EditorImageAnimationDialog(Shell parent_shell,Project project,ArrayList<GameResource> resource_list,
			String title,String ufile,ArrayList<String> fileNames,int playType,int playCount) {
		// Stores the arguments only; no widgets exist until createDialogArea runs.
		super(parent_shell);
		
		//外部変数にコピー
		this.resource_list = resource_list;
		this.project = project;
		
		playTitle = title;
		playUFileName = ufile;
		playFileNames = fileNames;
		this.playType = playType;
		this.playCount = playCount;
	}

	//------------------------------------------------
	/**
	 * 画面の作成
	 */
	protected Control createDialogArea(Composite parent) {
		//スーパークラスのメソッドを呼び出す
		Composite composite = (Composite)super.createDialogArea(parent);
		//仕切りの表示
		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);
		
		//---素材名
		Label title_lab = new Label(composite, SWT.NONE);
		title_lab.setFont( StyleSetting.getInstance().getLabelFontMedium());
		title_lab.setText("\u7d20\u6750\u540d");
		title_lab.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));
		
		title = factory.createTextSingleLayouted( composite ,  200);
		title.setText(playTitle);
		title.setEditable(false);

		//---タイトルラベル
		Label label = new Label(composite, SWT.NONE);
		label.setFont( StyleSetting.getInstance().getLabelFontMedium());
		label.setText("\u753b\u50cf\u30d5\u30a1\u30a4\u30eb\u306e\u6307\u5b9a");
		label.setLayoutData(new RowData(600, EditorSetting.LABEL_HEIGHT));
		
	    //ゲームに設定済みのイメージファイルを取得
    	for(int i=0;i<resource_list.size();i++){
    		GameResource tmp_resource =resource_list.get(i);
    		// An exact, case-sensitive match on the type string; resources of any other type are
    		// left out of data_image_list.
    		if(tmp_resource.getType().equals("IMAGE")){
    			//イメージのみ
    			data_image_list.add(tmp_resource);
    		}
    	}
    
    	//*****************************************
    	//イメージファイル選択リスト
		setting_image_list = new List (composite, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		setting_image_list.setFont( StyleSetting.getInstance().getLabelFontMedium());
		
		//すでに設定済みの画像があり
		if(setting_image_name_list!=null&&setting_image_name_list.size()>0){
			//設定済みの画像数だけ繰り返し
			int index=0;
			for(int i=0;i<setting_image_name_list.size();i++){
				//画像のファイル名を取得
				String file_name = setting_image_name_list.get(i);
				//ファイル名から対応するゲームイメージのタイトルを取得
				String file_title = 
					GameResourceHandler.getResourceTitleByFileName(
						data_image_list , file_name );
				//表示
				setting_image_list.add(file_title);
			}
			setting_image_list.select(index);
		}
		//リストのレイアウト
		setting_image_list.setLayoutData(new RowData(160,90));
		
		//*****************************************
		//[削除]ボタン
		
		delete_image_button = new Button(composite , SWT.PUSH);
		delete_image_button.setFont( StyleSetting.getInstance().getLabelFontMedium());
		delete_image_button.setText("\u524a\u9664");
		//ボタンのレイアウト
		RowData delete_image_button_row = new RowData(
				EditorSetting.BUTTON_WIDTH , EditorSetting.BUTTON_HEIGHT );
		delete_image_button.setLayoutData(delete_image_button_row);
		
		//ボタンが選択されたときの処理
		delete_image_button.addSelectionListener(
			new SelectionAdapter(){
				public void widgetSelected(
					SelectionEvent e){
					
				// getSelectionIndex returns -1 when nothing is selected, so the guard below covers
				// that case too.
				int index = setting_image_list.getSelectionIndex();
				if(setting_image_list.getItemCount()<= 0 
					|| index > setting_image_name_list.size()-1
					|| index < 0){
					//リストの中に何もないまたは、インデックス外の場合は削除しない
					return;
				}
				
				//画像名リストから削除
				setting_image_name_list.remove( index );
				//選択表示リストから削除
				setting_image_list.remove( index );
				
				// redraw plus update repaints the list at once instead of waiting for the next
				// paint event.
				setting_image_list.redraw();
				setting_image_list.update();
					}
			});
		
		
		//空欄表示
		Label blank = new Label(composite, SWT.PUSH);
		blank.setText("");
		blank.setLayoutData(new RowData(20, EditorSetting.BLANK_HEIGHT));
		
		//*****************************************
		//画像リスト
		image_list = new List (composite, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		image_list.setFont( StyleSetting.getInstance().getLabelFontMedium());
		
		//画像リストに素材を追加
		if(data_image_list!=null&&data_image_list.size()>0){
			 
			int index=0;
			//ゲーム内の画像すべて繰り返し
			for(int i=0;i<data_image_list.size();i++){
				//素材を取得
				GameResource resource = data_image_list.get(i);
				//表示リストに素材名追加
				image_list.add(resource.getFileTitle());
			}
			// Preselects the first image so Add works without a click first.
			image_list.select(index);
		}
		//リストのレイアウト
		image_list.setLayoutData(new RowData(160,90));
		
		//すでに設定済みの素材リストを上側のリストに追加
		setting_image_name_list.clear();
		// Both frame lists are cleared and then refilled in step from playFileNames, in order and
		// with duplicates kept, so index i in one matches index i in the other.
		setting_image_list.removeAll();
		for(int i=0;i<playFileNames.size();i++){
			
			//画像名リストに追加
			setting_image_name_list.add(playFileNames.get(i));
			//選択したファイル名から対応するタイトル名を取得
			String file_title = 
				GameResourceHandler.getResourceTitleByFileName(
					data_image_list , playFileNames.get(i));
			//選択表示リストに追加
			setting_image_list.add( file_title );
			//画面再描画
			setting_image_list.redraw();
			setting_image_list.update();
		}
		//---イメージファイル指定[追加]ボタン
		add_image_button = new Button(composite , SWT.PUSH);
		add_image_button.setFont( StyleSetting.getInstance().getLabelFontMedium());
		add_image_button.setText("\u8ffd\u52a0");
		//ボタンのレイアウト
		RowData add_image_button_row = new RowData(
				EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT );
		add_image_button.setLayoutData(add_image_button_row);
		
		//ボタンが選択されたときの処理
		add_image_button.addSelectionListener(
			new SelectionAdapter(){
				public void widgetSelected(
					SelectionEvent e){
					
				// The index maps straight into data_image_list because both were filled in the
				// same loop order.
				int selected = image_list.getSelectionIndex();
				if(selected < 0){
					//選択されていない場合は追加しない
					return;
				}
				//画像一覧リストの選択された項目の画像ファイルを取得
				GameResource resource = data_image_list.get(
						selected );
				
				//選択したファイル名を画像名リストに追加
				String file_name = resource.getFileName();
				// Duplicates are allowed: adding the same image twice appends a second frame with
				// the same file name.
				setting_image_name_list.add( file_name );
				//選択したファイル名から対応するタイトル名を取得
				String file_title = 
					GameResourceHandler.getResourceTitleByFileName(
						data_image_list , file_name);
				//選択表示リストに追加
				setting_image_list.add( file_title );
				
				//画面再描画
				setting_image_list.redraw();
				setting_image_list.update();
					}
			});
		
		//空欄表示
		Label tmp = new Label(composite, SWT.PUSH);
			tmp.setText("");
			tmp.setLayoutData(new RowData(600, EditorSetting.BLANK_HEIGHT));
		
		//---再生条件ラベル
		Label label11 = new Label(composite, SWT.NONE);
		label11.setFont( StyleSetting.getInstance().getLabelFontMedium());
		label11.setText("\u518d\u751f\u65b9\u6cd5");
		label11.setLayoutData(new RowData(600, EditorSetting.LABEL_HEIGHT));
		
		Composite composite_2 = new Composite(composite, SWT.NONE);
		// composite_2 shares the same RowLayout object as the outer composite, so changing
		// rowLayout affects both.
		composite_2.setLayout(rowLayout);
		composite_2.setLayoutData(new RowData(600,
				EditorSetting.LABEL_HEIGHT*2+10));
		
		//---再生方法
		//---再生方法1
		play_1 = new Button(composite_2, SWT.RADIO);		//ラジオボタン
		play_1.setFont( StyleSetting.getInstance().getLabelFontMedium());	//FONT設定
		play_1.setText("\u4e00\u56de\u3060\u3051\u518d\u751f\u3059\u308b");
		play_1.setLayoutData(new RowData(600, EditorSetting.LABEL_HEIGHT));	//レイアウト設定
		play_1.setSelection(true);		//初期設定は選択有り
		
		//---再生方法2
		play_2 = new Button(composite_2, SWT.RADIO);		//ラジオボタン
		play_2.setFont( StyleSetting.getInstance().getLabelFontMedium());	//FONT設定
		play_2.setText("\u30eb\u30fc\u30d7\u518d\u751f\u3092\u884c\u3046");
		play_2.setLayoutData(new RowData(600, EditorSetting.LABEL_HEIGHT));	//レイアウト設定
		
		//再生方法の選択状態を復帰
		if(playType==2)
		{
			play_1.setSelection(false);
			play_2.setSelection(true);
		}
		else
		{
			play_1.setSelection(true);
			play_2.setSelection(false);
		}
		
		
		//空欄表示
		Label blank1 = new Label(composite, SWT.PUSH);
		blank1.setLayoutData(new RowData(600, EditorSetting.BLANK_HEIGHT));
		
		//---フレーム数ラベル
		Label plalyCount = new Label(composite, SWT.NONE);
		plalyCount.setFont( StyleSetting.getInstance().getLabelFontMedium());
		plalyCount.setText("\u30d5\u30ec\u30fc\u30e0\u6570");
		plalyCount.setLayoutData(new RowData(80, EditorSetting.LABEL_HEIGHT));
		
		//---フレーム数設定テキストエリア
		countTitle = factory.createTextSingleLayouted( composite ,  100);
		// Shows the passed-in count, so the field starts with a digit string that checkImage
		// accepts.
		countTitle.setText(String.valueOf(playCount));
		
		//空欄表示
		Label blank2 = new Label(composite, SWT.PUSH);
		blank2.setLayoutData(new RowData(600, 
				EditorSetting.BLANK_HEIGHT));
		
		//画面の説明書き
		message_label = new Text(composite, SWT.BORDER);
		message_label.setFont( StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		// Red text on a read-only field that carries the messages from validation and saving.
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(600,50));		

		//---OK
		Button ok = new Button(composite , SWT.PUSH);
		ok.setFont( StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		
		ok.addSelectionListener(
				new SelectionAdapter(){
					public void widgetSelected(
						SelectionEvent e){
					
						if(checkImage())
						{
							// Joins the file names with commas: for example, ["a.png","b.png"]
							// gives ",a.png,b.png" here, and the substring below gives
							// "a.png,b.png". checkImage guarantees at least one entry, so the
							// substring never runs on an empty string.
							String imageNames = "";
							for(int i = 0 ; i<setting_image_name_list.size() ; i++){
								imageNames = imageNames + "," + setting_image_name_list.get(i);
							}
							//初めに無駄に「,」が入るので排除
							imageNames = imageNames.substring(1);
							int playType = 1;
							// checkImage has already rejected blank or non-digit text, so this
							// parse fails only on a number too large for an int.
							int playCount;
							try{
								playCount = Integer.parseInt(countTitle.getText());
							}catch(NumberFormatException nfe){
								message_label.setText("\u30d5\u30ec\u30fc\u30e0\u6570\u306b\u6570\u5b57\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
								countTitle.setFocus();
								return;
							}
							
							// The saved type is 2 only when the second radio button is selected;
							// otherwise it stays 1.
							if(play_2.getSelection()){
								playType = 2;
							}
							
							try{
								//保存先のファイルパス
								String target_file = project.getResourceFolder()
										+ EditorSetting.FILE_SEPERATEOR
										+ playUFileName;
							
								// The stream is opened on the joined path; any I/O failure is
								// caught below and keeps the dialog open.
								XMLEncoder encoder = new XMLEncoder(
								new BufferedOutputStream( 
								new FileOutputStream(target_file)));
								
								// The record holds the comma-joined names, the mode (1 or 2) and
								// the parsed count.
								ImageAnimation anime = new ImageAnimation(imageNames,
										playType,playCount);
								encoder.writeObject(anime);
								encoder.close();
								
								//保存先が存在しない場合はフォルダを作成
								File check_file = new File(target_file);
								if(!check_file.exists()){
									check_file.mkdir();
								}
								//ファイルのセーブ
								GameResourceHandler.save( project,resource_list );
							}
							catch(Exception ex){
								// A failure while writing or saving keeps the dialog open.
								System.out.println(ex.getMessage());
								message_label.setText("アニメーションの編集に失敗しました");
								return;
							}
						}
						else
						{
							//正しくないとき
							return;
						}
						
						// Reached only after validation, parsing, writing and saving have all
						// succeeded; each failure path returns earlier and leaves result at 0.
						result = 1;
						close();
			}});
		
		//---キャンセルボタン
		Button cancel = new Button(composite , SWT.PUSH);
		cancel.setFont( StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("\u30ad\u30e3\u30f3\u30bb\u30eb");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		
		cancel.addSelectionListener(
				new SelectionAdapter(){
					public void widgetSelected(
						SelectionEvent e){

						//キャンセル時は「0」を返す
						result = 0;
						//画面を閉じる
						close();
			}});
		//------------------------------------------------
		return composite;
	}
	
	//ウインドウの大きさの変更
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		// Fixed window size; all the 600-wide rows in createDialogArea are laid out against this
		// width.
		newShell.setSize(600,590);
		newShell.setText("\u30a2\u30cb\u30e1\u30fc\u30b7\u30e7\u30f3\u7de8\u96c6");
	}
	
	/**
	 * Runs every check without returning early, so when several fail, the message and focus come
	 * from the last failing check. Returns true only when the title is non-blank, at least one
	 * frame is listed and the frame count is made only of digits.
	 */
	private boolean checkImage()
	{
		boolean result = true;
		
		//タイトルチェック
		if ( title.getText().trim().length() < 1 )
		{
			message_label.setText("\u7d20\u6750\u540d\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
			title.setFocus();
			result = false;
		}
		//画像ファイル指定チェック
		if( setting_image_list.getItemCount() < 1 )
		{
			message_label.setText("\u753b\u50cf\u30d5\u30a1\u30a4\u30eb\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044"); 
			setting_image_list.setFocus(); 
			result = false;
		}
		//フレーム数チェック
		if ( countTitle.getText().trim().equals("") )
		{
			message_label.setText("\u30d5\u30ec\u30fc\u30e0\u6570\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044");
			countTitle.setFocus();
			result = false;
		}
		//フレーム数入力チェック
		else if(!countTitle.getText().matches("^[\\d]*$"))
		{
			message_label.setText("\u30d5\u30ec\u30fc\u30e0\u6570\u306b\u6570\u5b57\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044"); 
			countTitle.setFocus(); 
			result = false;
		}

		return result;
	}
}

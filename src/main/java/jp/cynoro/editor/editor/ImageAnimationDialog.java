/*
 * Builds a dialog that creates an image animation resource from the project's image resources. The
 * user adds images from the right-hand list into an ordered frame list, chooses play-once or loop,
 * and enters a frame count. OK validates through checkImage, writes an ImageAnimation with
 * XMLEncoder to a new .ani file in the project's resource folder, appends an ANIME GameResource to
 * the shared resource_list and saves it. The public field result tells the caller the outcome
 * after close.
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

public class ImageAnimationDialog extends AbstractCommandDialog {	
	
	/**
	 * Same list object the caller passed in; OK appends to it in place, so the caller sees the new
	 * ANIME entry.
	 */
	private ArrayList<GameResource> resource_list;
	private List setting_image_list;
	private Button delete_image_button;
	private List image_list;
	private Button add_image_button;
	private Text message_label;
	/**
	 * File names of the chosen frames, kept index-aligned with the entries of setting_image_list;
	 * the add and delete handlers change both at the same index.
	 */
	private ArrayList<String> setting_image_name_list = new ArrayList<String>();
	/**
	 * Only the IMAGE resources of resource_list, in their original order, so an index in
	 * image_list is also an index here.
	 */
	private ArrayList<GameResource> data_image_list = new ArrayList<GameResource>();
	private Button play_1;
	private Button play_2;
	private Project project;
	private Text title;
	private Text countTitle;
	/**
	 * Read by the caller after the dialog closes: 1 when the animation was saved, 0 when
	 * cancelled, which is also its starting value.
	 */
	public int result = 0;
	
	public ImageAnimationDialog(Shell shell,Project project,ArrayList<GameResource> resource_list) {
		super(shell);	
		this.resource_list = resource_list;
		this.project = project;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		RowLayout rowLayout = new RowLayout();
		rowLayout.pack = true;
		rowLayout.marginTop = 5;
		rowLayout.marginLeft = 5;
		rowLayout.marginRight = 5;
		composite.setLayout(rowLayout);
		//タイトル
		Label titleLab = new Label(composite, SWT.NONE);
		titleLab.setFont(StyleSetting.getInstance().getLabelFontMedium());
		titleLab.setText("素材名");
		titleLab.setLayoutData(new RowData(40, EditorSetting.LABEL_HEIGHT));
		this.title = factory.createTextSingleLayouted(composite, 200);
		
		Label label = new Label(composite, SWT.NONE);
		label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label.setText("画像ファイルの指定");
		label.setLayoutData(new RowData(600, EditorSetting.LABEL_HEIGHT));
		//リソースを画像のみ取得
		for(int i=0; i< resource_list.size(); i++){
			// This filtering must run before image_list is filled below, because the list box and
			// the add handler both index into data_image_list.
			GameResource tmp_resource = resource_list.get(i);
			if (tmp_resource.getType().equals("IMAGE")) {
				this.data_image_list.add(tmp_resource);
			}
		}
		//アニメーション設定画像リストボックス
		setting_image_list = new List(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		setting_image_list.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if (setting_image_name_list != null && setting_image_name_list.size() > 0) {
			int index = 0;
			for (int i = 0; i < setting_image_name_list.size(); i++) {
				String file_name = setting_image_name_list.get(i);
				String file_title = GameResourceHandler.getResourceTitleByFileName(data_image_list, file_name);
				setting_image_list.add(file_title);
			}
			setting_image_list.select(index);
		}
		setting_image_list.setLayoutData(new RowData(160, 90));
		//設定画像リスト削除ボタン
		delete_image_button = new Button(composite, SWT.PUSH);
		delete_image_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		delete_image_button.setText("削除");
		RowData delete_image_button_row = new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT);
		delete_image_button.setLayoutData(delete_image_button_row);
		delete_image_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				// getSelectionIndex gives -1 when nothing is selected; the guard below rejects it,
				// so the button then does nothing.
				int index = setting_image_list.getSelectionIndex();
				if(setting_image_list.getItemCount() > 0 
						&& index <= setting_image_name_list.size() - 1
						&& index >= 0){
					// Removes from both lists at the same index to keep them aligned.
					setting_image_name_list.remove(index);
					setting_image_list.remove(index);
					setting_image_list.redraw();
					setting_image_list.update();
				}
			}
		});
		//空白
		Label blank = new Label(composite ,SWT.PUSH);
		blank.setText("");
		blank.setLayoutData(new RowData(20, EditorSetting.BLANK_HEIGHT));
		//素材リストボックス
		image_list = new List(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		image_list.setFont(StyleSetting.getInstance().getLabelFontMedium());
		if(data_image_list != null && data_image_list.size() > 0){
			int index = 0;
			for(int i=0;i< data_image_list.size();i++){
				GameResource resource = data_image_list.get(i);
				image_list.add(resource.getFileTitle());
			}
			// Preselects the first image so Add works without a click.
			image_list.select(index);
		}
		image_list.setLayoutData(new RowData(160, 90));
		//素材追加ボタン
		add_image_button = new Button(composite, SWT.PUSH);
		add_image_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		add_image_button.setText("追加");
		RowData add_image_button_row = new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT);
		add_image_button.setLayoutData(add_image_button_row);
		add_image_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				// -1 when no image is selected.
				int selected = image_list.getSelectionIndex();
				//素材が選択されていなければ何もしない
				if(selected < 0) return;
				GameResource resource = data_image_list.get(selected);
				String file_name = resource.getFileName();
				setting_image_name_list.add(file_name);
				// The list box shows the resource title looked up from data_image_list, while the
				// file name is what gets saved.
				String file_title = GameResourceHandler.getResourceTitleByFileName(data_image_list, file_name);
				setting_image_list.add(file_title);
				setting_image_list.redraw();
				setting_image_list.update();
			}
		});
		
		//空白
		Label tmp = new Label(composite ,SWT.PUSH);
		tmp.setText("");
		tmp.setLayoutData(new RowData(600, EditorSetting.BLANK_HEIGHT));
		//再生方法
		Label label11 = new Label(composite, SWT.NONE);
		label11.setFont(StyleSetting.getInstance().getLabelFontMedium());
		label11.setText("再生方法");
		label11.setLayoutData(new RowData(600, EditorSetting.LABEL_HEIGHT));
		//再生方法設定
		Composite composite_2 = new Composite(composite, SWT.NONE);
		// Reuses the outer RowLayout instance, so margins and packing match the outer composite.
		composite_2.setLayout(rowLayout);
		composite_2.setLayoutData(new RowData(600, 2*EditorSetting.LABEL_HEIGHT + 10));
		//ループ設定1
		play_1 = new Button(composite_2, SWT.RADIO);
		play_1.setFont(StyleSetting.getInstance().getLabelFontMedium());
		play_1.setText("一回だけ再生する");
		play_1.setLayoutData(new RowData(600, EditorSetting.LABEL_HEIGHT));
		// Play-once is the default; the two radio buttons share composite_2 and exclude each
		// other, so playType below only needs to check play_2.
		play_1.setSelection(true);
		
		//ループ設定2
		play_2 = new Button(composite_2, SWT.RADIO);
		play_2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		play_2.setText("ループ再生を行う");
		play_2.setLayoutData(new RowData(600, EditorSetting.LABEL_HEIGHT));
		//空白
		Label blank1 = new Label(composite ,SWT.PUSH);
		blank1.setLayoutData(new RowData(600, EditorSetting.BLANK_HEIGHT));
		//フレーム数
		Label plalyCount = new Label(composite, SWT.NONE);
		plalyCount.setFont(StyleSetting.getInstance().getLabelFontMedium());
		plalyCount.setText("フレーム数");
		plalyCount.setLayoutData(new RowData(80, EditorSetting.LABEL_HEIGHT));
		//フレーム数入力
		this.countTitle = factory.createTextSingleLayouted(composite, 100);
		//空白
		Label blank2 = new Label(composite ,SWT.PUSH);
		blank2.setLayoutData(new RowData(600, EditorSetting.BLANK_HEIGHT));
		//メッセージ
		message_label  = new Text(composite, SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(600, 50));
		
		Button ok = new Button(composite, SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				// When this passes there is a non-empty title, at least one frame and a digit-only
				// frame count.
				if(checkImage()){
					String image_names = "";
					for(int i=0;i< setting_image_name_list.size();i++){
						// Every name gets a leading comma, e.g. a.png then b.png give
						// ",a.png,b.png"; substring(1) below strips the first one, giving
						// "a.png,b.png".
						image_names = image_names + "," + setting_image_name_list.get(i);
					}
					//先頭のカンマを削除
					image_names = image_names.substring(1);
					
					int playType = 1;
					int playCount;
					try{
						// checkImage admits only digits, but a value beyond int range such as
						// 99999999999 still throws here and shows the same message with the dialog
						// left open.
						playCount = Integer.parseInt(countTitle.getText());
					}catch(NumberFormatException nfe){
						message_label.setText("フレーム数に数字を入力してください");
						countTitle.setFocus();
						return;
					}
					// playType 1 plays once, 2 loops.
					if(play_2.getSelection()) playType = 2;
					
					XMLEncoder encoder;
					// Size before any change, so the catch block can drop whatever was appended if
					// a later step fails.
					int list_size = resource_list.size();
					try{
						//IDの最大値を取得
						int max_id = GameResourceHandler.getMaxId(resource_list);
						
						//時間の取得
						String time_s = String.valueOf(System.currentTimeMillis());
						//ランダム数字作成
						String random_s = String.valueOf((int)(Math.random() * 100));
						
						//ファイル名にする
						String unique_file_name = "ANIME_" + time_s + "_" + random_s + ".ani";
						//指定フォルダ名取得
						String target_file = project.getResourceFolder() + EditorSetting.FILE_SEPERATEOR + unique_file_name;
						
						//XMLエンコーダー作成
						encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(target_file)));
						//アニメーションのデータを作成
						ImageAnimation anime = new ImageAnimation(image_names, playType, playCount);
						encoder.writeObject(anime);
						// Closing flushes the buffered stream; the file is complete only after
						// this call.
						encoder.close();
						
						File check_file = new File(target_file);
						if(!check_file.exists()){
							check_file.mkdir();
						}
						
						// The new id is one above the highest id found in the list.
						max_id = max_id + 1;
						//リソースリストに追加
						resource_list.add(
								new GameResource(max_id, "ANIME", unique_file_name, title.getText().trim() + ".ani", ""));
						//リソース情報を保存
						GameResourceHandler.save(project,resource_list);
					}catch(Exception ex){
						System.out.println(ex.getMessage());
						while(resource_list.size() > list_size) resource_list.remove(resource_list.size() - 1);
						message_label.setText("アニメーションの作成に失敗しました");
						return;
					}
					// Reached only when the write and the save both completed.
					result = 1;
					close();
				}
			}
		});
		
		Button cancel = new Button(composite, SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH, EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = 0;
				close();
			}
		});
		
		return composite;
	}
	@Override
	protected void configureShell(Shell newShell){
		super.configureShell(newShell);
		// Fixed window size; the layout widths of 600 above are sized against it.
		newShell.setSize(600, 590);
		newShell.setText("アニメーション作成");
	}
	
	/**
	 * Runs every check instead of stopping at the first, so when several fail the message and
	 * focus belong to the last failing one; e.g. an empty title plus an empty frame count shows
	 * the frame-count message and focuses countTitle.
	 */
	private boolean checkImage() {
		boolean result = true;
		if(this.title.getText().trim().length() < 1){
			this.message_label.setText("素材名を入力してください");
			this.title.setFocus();
			result = false;
		}
		
		if(this.setting_image_list.getItemCount() < 1){
			this.message_label.setText("画像ファイルを指定してください");
			this.setting_image_list.setFocus();
			result = false;
		}
		
		if(this .countTitle.getText().trim().equals("")){
			this.message_label.setText("フレーム数を入力してください");
			this.countTitle.setFocus();
			result = false;
		}else{
			// This tests the untrimmed text, so " 12" passes the trimmed empty check above but
			// fails here.
			if(!this.countTitle.getText().matches("^[\\d]*$")){
				this.message_label.setText("フレーム数に数字を入力してください");
				this.countTitle.setFocus();
				result = false;
			}
		}
		
		return result;
	}
}

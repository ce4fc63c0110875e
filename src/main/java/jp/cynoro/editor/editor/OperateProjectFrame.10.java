package jp.cynoro.editor.editor;
import java.lang.reflect.InvocationTargetException;
import jp.cynoro.editor.handler.GameProjectHandler;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameSetting;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class OperateProjectFrame extends BaseFrame {

	private GameSetting setting = null;
	private Text game_code, game_code_speed, game_title, game_frame;
	private CCombo font_size;
	private Text font_cover, loading, imageMore, start_button, icon;
	private Text comment;
	private Text patch_comment;
	private Button speed_slow, speed_quick, cursor_slow, cursor_default, cursor_quick;
	private Button patch_have;
	private Button tmp_display_mode1;   //Android
	private Button is_custom_default1, is_custom_default2, is_custom_default3, is_custom_default4, is_custom_default5, is_custom_default6, is_custom;
	private Text custom_width, custom_height;
	private Text basic_setting_message_label;
	private GameProjectHandler gpHandler = null;
	private Thread out_put_thread = null;

	private FocusListener getTextFoucusListener(){
		return new FocusListener() {
			public void focusGained(FocusEvent event) {
				Text t = (Text)event.widget;
				if (t.equals(game_code)) {
					basic_setting_message_label.setText("ゲームコード、変更できません。");
				}
				if (t.equals(font_cover) || t.equals(icon) || t.equals(start_button) || t.equals(loading) || t.equals(imageMore)) {
					basic_setting_message_label.setText("素材一覧から選択してください。");
				}
				// On focus the placeholder is cleared so the user starts from an empty field;
				// focusLost puts it back if the field is still empty.
				if (t.equals(font_cover) && font_cover.getText().equals("設定されていません")) {
					font_cover.setText("");
				}
				if (t.equals(icon) && icon.getText().equals("設定されていません")) {
					icon.setText("");
				}
				if (t.equals(start_button) && start_button.getText().equals("設定されていません")) {
					start_button.setText("");
				}
				if (t.equals(loading) && loading.getText().equals("設定されていません")) {
					loading.setText("");
				}
				if (t.equals(imageMore) && imageMore.getText().equals("設定されていません")) {
					imageMore.setText("");
				}
				if (t.equals(game_title)) {
					game_title.setEditable(true);
				}
				if (t.equals(comment)) {
					comment.setEditable(true);
				}
				if (t.equals(patch_comment)) {
					// The patch comment can be edited only while the patch checkbox is selected.
					patch_comment.setEditable(patch_have.getSelection());
				}
				if (t.equals(game_code_speed)) {
					game_code_speed.setEditable(true);
				}
				if (t.equals(game_frame)) {
					game_frame.setEditable(true);
				}
			}
			public void focusLost(FocusEvent e) {
				basic_setting_message_label.setText("");
				Text t = (Text)e.widget;
				if (t.equals(font_cover) && font_cover.getText().equals("")) {
					font_cover.setText("設定されていません");
				}
				if (t.equals(icon) && icon.getText().equals("")) {
					icon.setText("設定されていません");
				}
				if (t.equals(start_button) && start_button.getText().equals("")) {
					start_button.setText("設定されていません");
				}
				if (t.equals(loading) && loading.getText().equals("")) {
					loading.setText("設定されていません");
				}
				if (t.equals(imageMore) && imageMore.getText().equals("")) {
					imageMore.setText("設定されていません");
				}
				// Text fields can be edited only while they have focus.
				if (t.equals(game_title)) {
					game_title.setEditable(false);
				}
				if (t.equals(comment)) {
					comment.setEditable(false);
				}
				if (t.equals(patch_comment)) {
					patch_comment.setEditable(false);
				}
				if (t.equals(game_code_speed)) {
					game_code_speed.setEditable(false);
				}
				if (t.equals(game_frame)) {
					game_frame.setEditable(false);
				}
			}
		};
	}
	/**
	 * 基本設定の整合性チェック
	 * @return 問題がなければtrue
	 */
	private boolean checkBasicSetting(){
		// Each check runs only while result is still true, so only the first failing field gets
		// the message and the focus.
		boolean result = true;
		//サイズの整合性チェック
		if (result && is_custom.getSelection()) {
			//画面解像度（横幅）チェック
			if (custom_width.getText() == null || custom_width.getText().equals("")) {
				basic_setting_message_label.setText("横幅を入力してください。");
				custom_width.setFocus();
				result = false;
			}
			if (result) {
				// This pattern also accepts an empty string, but an empty width was already
				// rejected above; it allows no sign or decimal point and sets no upper bound.
				if (!custom_width.getText().matches("^[\\d]*$")) {
					basic_setting_message_label.setText("横幅に半角数字を入力してください。");
					custom_width.setFocus();
					result = false;
				}
			}
			//画面解像度（縦幅）空欄チェック
			if (result && (custom_height.getText() == null || custom_height.getText().equals(""))) {
				basic_setting_message_label.setText("縦幅を入力してください。");
				custom_height.setFocus();
				result = false;
			}
			if (result) {
				if (!custom_height.getText().matches("^[\\d]*$")) {
					basic_setting_message_label.setText("縦幅に半角数字を入力してください。");
					custom_height.setFocus();
					result = false;
				}
			}
		}

		//問題がなければゲーム設定情報を更新
		if (result) {
			//ゲーム設定情報を更新
			setting.setTitle(game_title.getText());//ゲームの名前
			// The combo index must follow the order of FONT_SIZE_LIST.
			setting.setFontSize(EditorSetting.FONT_SIZE_LIST.get(font_size.getSelectionIndex()));//フォントサイズ
			setting.setComment(comment.getText());//説明
			// Image fields save the path held in getData(), not the shown text, so the placeholder
			// text never reaches the setting.
			setting.setFrontCover((String)font_cover.getData());//表紙画像
			setting.setIcon((String)icon.getData());//アイコン画像
			setting.setStartButton((String)start_button.getData());//開始ボタン画像
			//パッチの必要有無の情報を更新
			if (patch_have.getSelection()) {
				setting.setPatch(1);
				setting.setPatchComment(patch_comment.getText());
			} else {
				setting.setPatch(0);
				setting.setPatchComment("");
			}
			setting.setLoading((String)loading.getData());
			setting.setImageMore((String)imageMore.getData());
			//速度
			if (speed_slow.getSelection()) {
				setting.setSpeed(EditorSetting.SPEED[0]);
			} else if (speed_quick.getSelection()) {
				setting.setSpeed(EditorSetting.SPEED[2]);
			} else {
				// With neither slow nor quick selected, the middle speed is used.
				setting.setSpeed(EditorSetting.SPEED[1]);
			}
			//カーソル
			if (cursor_slow.getSelection()) {
				setting.setCursor(EditorSetting.MASTER_THREAD_INTERVAL[0]);
			} else if (cursor_default.getSelection()) {
				setting.setCursor(EditorSetting.MASTER_THREAD_INTERVAL[1]);
			} else if (cursor_quick.getSelection()) {
				setting.setCursor(EditorSetting.MASTER_THREAD_INTERVAL[2]);
			} else {
				// With no cursor button selected, the cursor value is 0.
				setting.setCursor(0);
			}
			//機種判定
			if (tmp_display_mode1.getSelection()) {
				setting.setModel("android");
			} else {
				setting.setModel("iOS");
			}
			//画面サイズ
			if (is_custom_default1.getSelection()) {
				// Preset buttons 1 to 6 store codes "1" to "6" and take DEFAULT_SIZE[code-1]; for
				// example, "3" takes DEFAULT_SIZE[2].
				setting.setIsCustom("1");
				setting.setCustomWidth(EditorSetting.DEFAULT_SIZE[0][0]+"");
				setting.setCustomHeight(EditorSetting.DEFAULT_SIZE[0][1]+"");
			} else if (is_custom_default2.getSelection()) {
				setting.setIsCustom("2");
				setting.setCustomWidth(EditorSetting.DEFAULT_SIZE[1][0]+"");
				setting.setCustomHeight(EditorSetting.DEFAULT_SIZE[1][1]+"");
			} else if (is_custom_default3.getSelection()) {
				setting.setIsCustom("3");
				setting.setCustomWidth(EditorSetting.DEFAULT_SIZE[2][0]+"");
				setting.setCustomHeight(EditorSetting.DEFAULT_SIZE[2][1]+"");
			} else if (is_custom_default4.getSelection()) {
				setting.setIsCustom("4");
				setting.setCustomWidth(EditorSetting.DEFAULT_SIZE[3][0]+"");
				setting.setCustomHeight(EditorSetting.DEFAULT_SIZE[3][1]+"");
			} else if (is_custom_default5.getSelection()) {
				setting.setIsCustom("5");
				setting.setCustomWidth(EditorSetting.DEFAULT_SIZE[4][0]+"");
				setting.setCustomHeight(EditorSetting.DEFAULT_SIZE[4][1]+"");
			} else if (is_custom_default6.getSelection()) {
				setting.setIsCustom("6");
				setting.setCustomWidth(EditorSetting.DEFAULT_SIZE[5][0]+"");
				setting.setCustomHeight(EditorSetting.DEFAULT_SIZE[5][1]+"");
			} else {
				// Code "0" means a custom size that uses the width and height the user typed.
				setting.setIsCustom("0");
				setting.setCustomWidth(custom_width.getText());
				setting.setCustomHeight(custom_height.getText());
			}
		}
		ErrorLog.write("checkBasicSetting...result..."+result);
		return result;
	}

	private void showProcessDialog() {
		try {
			// Display.getCurrent() returns a display only on the UI thread, so this must be called
			// from there.
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
			IRunnableWithProgress runnalble = new IRunnableWithProgress(){

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask("書き出しています...", 70);
				int now_task = 1;
				int old_task = 0 ;
				// The loop ends when the handler reports it is over, or when cancelling sets
				// gpHandler to null.
				while (gpHandler != null && !gpHandler.isOver()) {
					now_task = gpHandler.getNowTask();
					if (old_task != now_task) {
						ErrorLog.write("now_task==="+now_task);
						// Ten units per task change against a total of 70, so seven task changes
						// fill the bar.
						monitor.worked(10);
						old_task = now_task;
					}
					// Task numbers from the handler are read as 1-based, since the title index is
					// old_task-1.
					monitor.subTask(gpHandler.task_title[old_task-1]);
					//ユーザがキャンセルしたら書き出しスレッドを止める
					if (monitor.isCanceled()) {
						try {
							ErrorLog.write("out_put canceled.");
							// Interrupt the output thread first and wait one second before
							// cancelling the handler; clearing gpHandler then ends the polling
							// loop.
							out_put_thread.interrupt();
							Thread.sleep(1000);
							gpHandler.cancel();
							gpHandler = null;
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}
					}
				}
				monitor.done();
				}
			};
			// Fork the runnable off the UI thread and allow the user to cancel it.
			progressDialog.run(true, true, runnalble);
		} catch (Exception e) {System.out.println(e.getMessage());}
	}
}

package jp.cynoro.editor.editor;

import java.util.ArrayList;
import jp.cynoro.editor.command.AnimeAnimationCommandDialog;
import jp.cynoro.editor.command.AudioCommandDialog;
import jp.cynoro.editor.command.ClearAllCommandDialog;
import jp.cynoro.editor.command.ClearLayerCommandDialog;
import jp.cynoro.editor.command.CommentCommandDialog;
import jp.cynoro.editor.command.EditGlobalNumParamCommandDialog;
import jp.cynoro.editor.command.EditGlobalTxtParamCommandDialog;
import jp.cynoro.editor.command.EditNumParamCommandDialog;
import jp.cynoro.editor.command.EditTxtParamCommandDialog;
import jp.cynoro.editor.command.ImageAnimationCommandDialog;
import jp.cynoro.editor.command.ImageButtonCommandDialog;
import jp.cynoro.editor.command.ImageCommandDialog;
import jp.cynoro.editor.command.InputTxtParamCommandDialog;
import jp.cynoro.editor.command.LoadButtonCommandDialog;
import jp.cynoro.editor.command.MessageCommandDialog;
import jp.cynoro.editor.command.MovieCommandDialog;
import jp.cynoro.editor.command.MusicCommandDialog;
import jp.cynoro.editor.command.PageMoveCommandDialog;
import jp.cynoro.editor.command.SaveButtonCommandDialog;
import jp.cynoro.editor.command.SelectMoveCommandDialog;
import jp.cynoro.editor.command.StopMusicCommandDialog;
import jp.cynoro.editor.command.TopCommandDialog;
import jp.cynoro.editor.command.TouchMusicCommandDialog;
import jp.cynoro.editor.command.URLCommandDialog;
import jp.cynoro.editor.command.UseGlobalParamCommandDialog;
import jp.cynoro.editor.command.UseParamCommandDialog;
import jp.cynoro.editor.command.WaitCommandDialog;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Frame holding the project, its game settings, the resource and header lists, and the resource
 * selection list that commandAction reads to pre-select a resource for the command dialogs.
 */
public class OperateProjectFrame extends BaseFrame {
	/** プロジェクトデータ */
	private Project project = null;
	/** ゲーム設定データ */
	private GameSetting setting = null;
	/** ゲームリソースデータ */
	private ArrayList<GameResource> resource_list = null;
	/** ヘッダーデータ */
	private ArrayList<Header> header_list = null;
	/** リソース選択リスト */
	private List help_list_resouce = null;

	/**
	 * 行動ポップアップ
	 *
	 * @param parent 親
	 * @param command_type 行動種別
	 * @param page ページデータ
	 * @param command 行動データ
	 * @param command_index 行動インデックス(番号)
	 */
	private void commandAction(Shell parent, String command_type, Page page, Command command, int command_index) {
		// Opens the dialog matching command_type for the given command and, when that dialog
		// reports 1, refreshes the header input for command_index. Types are compared as
		// "X".equals(command_type), so a null or unknown type opens no dialog and leaves result at
		// 0.
		Shell shell = parent;
		// Stays 0 unless a dialog ran and set it; only the value 1 triggers the header refresh at
		// the end.
		int result = 0;
		if ("COMMENT".equals(command_type)) {
			// コメント
			CommentCommandDialog command_dlg = new CommentCommandDialog(shell, project, header_list, page, command, command_index);
			// The result field is read only after open() returns; every branch keeps this
			// open-then-read order.
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("MESSAGE".equals(command_type)) {
			// メッセージ
			MessageCommandDialog command_dlg = new MessageCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("URL".equals(command_type)) {
			// URL表示
			GameResource selected_resource = null;
			String resource_id = "";
			// getSelectionIndex() returns -1 when nothing is selected in the SWT list; resource_id
			// then stays the empty string and the dialog gets no pre-selected resource.
			// help_list_resouce starts as null, so it must be set before any resource-based type
			// is handled. The same lookup is repeated for IMAGE, ANIME, IMAGE_BUTTON, SAVE_BUTTON,
			// LOAD_BUTTON, WAIT, MUSIC, TOUCH_MUSIC, MOVIE and AUDIO.
			if (help_list_resouce.getSelectionIndex() >= 0) {
				// The list's selection index is used directly as a resource_list index, so the
				// list items must be in the same order as resource_list, or the wrong resource is
				// picked or an IndexOutOfBoundsException is thrown. For example, selecting the
				// third item (index 2) picks resource_list.get(2).
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				// The id is turned into a string by concatenation with "", so an id of 12 becomes
				// "12".
				resource_id = selected_resource.getId() + "";
			}
			URLCommandDialog command_dlg = new URLCommandDialog(shell, project, resource_list, resource_id, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("IMAGE".equals(command_type)) {
			// 画像
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			ImageCommandDialog command_dlg = new ImageCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("ANIME".equals(command_type)) {
			// アニメーション
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			AnimeAnimationCommandDialog command_dlg = new AnimeAnimationCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("TOP".equals(command_type)) {
			// 先頭へ
			TopCommandDialog command_dlg = new TopCommandDialog(shell, project, header_list, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("PAGE_MOVE".equals(command_type)) {
			// ページ移動
			PageMoveCommandDialog command_dlg = new PageMoveCommandDialog(shell, project, header_list, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("SELECT_MOVE".equals(command_type)) {
			// 選択移動
			SelectMoveCommandDialog command_dlg = new SelectMoveCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("IMAGE_BUTTON".equals(command_type)) {
			// 画像ボタン
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			ImageButtonCommandDialog command_dlg = new ImageButtonCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("SAVE_BUTTON".equals(command_type)) {
			// セーブボタン
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			// SAVE_BUTTON and LOAD_BUTTON dialogs receive the resource list and the selected id
			// but not header_list.
			SaveButtonCommandDialog command_dlg = new SaveButtonCommandDialog(shell, project, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("LOAD_BUTTON".equals(command_type)) {
			// ロードボタン
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			LoadButtonCommandDialog command_dlg = new LoadButtonCommandDialog(shell, project, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("IMAGE_ANIMATION".equals(command_type)) {
			// 画像アニメーション
			ImageAnimationCommandDialog command_dlg = new ImageAnimationCommandDialog(shell, project, header_list, resource_list, setting, page, command, command_index);
			// The IMAGE_ANIMATION dialog gets resource_list but no resource_id, so the current
			// list selection is not carried into it.
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("WAIT".equals(command_type)) {
			// ウェイト
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			WaitCommandDialog command_dlg = new WaitCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("MUSIC".equals(command_type)) {
			// BGM 再生
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			MusicCommandDialog command_dlg = new MusicCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("TOUCH_MUSIC".equals(command_type)) {
			// タッチ BGM 再生
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			TouchMusicCommandDialog command_dlg = new TouchMusicCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("MOVIE".equals(command_type)) {
			// ムービー再生
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			MovieCommandDialog command_dlg = new MovieCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("AUDIO".equals(command_type)) {
			// 音声再生
			GameResource selected_resource = null;
			String resource_id = "";
			if (help_list_resouce.getSelectionIndex() >= 0) {
				selected_resource = resource_list.get(help_list_resouce.getSelectionIndex());
				resource_id = selected_resource.getId() + "";
			}
			AudioCommandDialog command_dlg = new AudioCommandDialog(shell, project, header_list, resource_list, resource_id, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("STOP_MUSIC".equals(command_type)) {
			// BGM 停止
			StopMusicCommandDialog command_dlg = new StopMusicCommandDialog(shell, project, header_list, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("CLEAR_LAYER".equals(command_type)) {
			// レイヤークリア
			ClearLayerCommandDialog command_dlg = new ClearLayerCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("CLEAR_ALL".equals(command_type)) {
			// 全クリア
			ClearAllCommandDialog command_dlg = new ClearAllCommandDialog(shell, project, header_list, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("EDIT_TXT_PARAM".equals(command_type)) {
			// テキスト変数設定コマンド
			EditTxtParamCommandDialog command_dlg = new EditTxtParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("EDIT_NUM_PARAM".equals(command_type)) {
			// 数値変数設定コマンド
			EditNumParamCommandDialog command_dlg = new EditNumParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("USE_PARAM".equals(command_type)) {
			// 変数展開コマンド
			UseParamCommandDialog command_dlg = new UseParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("EDIT_GLOBAL_NUM_PARAM".equals(command_type)) {
			// 数値変数(グローバル)設定コマンド
			EditGlobalNumParamCommandDialog command_dlg = new EditGlobalNumParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("EDIT_GLOBAL_TXT_PARAM".equals(command_type)) {
			// テキスト変数(グローバル)設定コマンド
			EditGlobalTxtParamCommandDialog command_dlg = new EditGlobalTxtParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("USE_GLOBAL_PARAM".equals(command_type)) {
			// 変数(グローバル)展開コマンド
			UseGlobalParamCommandDialog command_dlg = new UseGlobalParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}
		else if ("INPUT_TXT_PARAM".equals(command_type)) {
			// 文字入力コマンド
			InputTxtParamCommandDialog command_dlg = new InputTxtParamCommandDialog(shell, project, header_list, setting, page, command, command_index);
			command_dlg.open();
			result = command_dlg.result;
		}

		// Every call is logged, including a null or unknown type where result is still 0. Only a
		// result of 1 then calls setHeaderInput with a null first argument, this page, false and
		// command_index; any other value leaves the header input unchanged.
		ErrorLog.write("commandAction...result = " + result);
		// ダイアログの結果が 1 の場合のみヘッダ情報を再設定
		if (result == 1) setHeaderInput(null, page, false, command_index);
	}
}

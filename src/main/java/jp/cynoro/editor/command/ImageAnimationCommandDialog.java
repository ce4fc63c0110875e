/*
 * Builds a dialog that edits one image-animation command and writes the user's choices back into
 * that command's eight string parameters. createDialogArea decodes the existing command into
 * widget values: a comma list of image file names, a layer id with x and y joined by "||", touch
 * start and flick distance coordinates, and two radio choices stored as "1" or "2". The chosen
 * images live in two parallel lists, file names in setting_image_name_list and display titles in
 * setting_image_list, which the add and delete buttons always change together. OK runs checkImage
 * first, creates and inserts a new command into the page only when none was passed in, then writes
 * every parameter, sets result and closes.
 */
package jp.cynoro.editor.command;

import java.util.ArrayList;

import jp.cynoro.editor.editor.EditorSetting;
import jp.cynoro.editor.editor.StyleSetting;
import jp.cynoro.editor.handler.GameResourceHandler;
import jp.cynoro.editor.model.Command;
import jp.cynoro.editor.model.CommandImageAnimation;
import jp.cynoro.editor.model.ErrorLog;
import jp.cynoro.editor.model.GameResource;
import jp.cynoro.editor.model.GameSetting;
import jp.cynoro.editor.model.Header;
import jp.cynoro.editor.model.Layer;
import jp.cynoro.editor.model.Page;
import jp.cynoro.editor.model.Project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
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
 * Holds the command being edited, which is null when OK should create a new one, plus the widgets
 * that OK reads back into its parameters.
 */
public class ImageAnimationCommandDialog extends AbstractCommandDialog{
	private ArrayList<GameResource> resource_list;
	private GameSetting setting;
	private Page page;
	private CommandImageAnimation command;
	/**
	 * Position of the edited command in the page's command list; OK inserts a new command right
	 * after it, or appends when it is negative.
	 */
	private int command_index=0;
	
	/**
	 * Shows the titles of the chosen images; item i always matches file name i in
	 * setting_image_name_list.
	 */
	private List setting_image_list;
	private Button delete_image_button;
	private List image_list;
	private Button add_image_button;
	private CCombo select_layer;
	private Text message_label;
	/**
	 * Replaced by setting.getLayers() in createDialogArea, so its indexes match the items of
	 * select_layer.
	 */
	private ArrayList<Layer> layer_list=new ArrayList<Layer>();
	private ArrayList<String> setting_image_name_list=new ArrayList<String>();
	/**
	 * Only the IMAGE resources, in resource_list order, so index i here matches item i of
	 * image_list.
	 */
	private ArrayList<GameResource> data_image_list=new ArrayList<GameResource>();
	
	private Text x;
	private Text y;
	private Text sx;
	private Text sy;
	private Text ex;
	private Text ey;
	private Button speed_1;
	private Button speed_2;
	private Button play_1;
	private Button play_2;
	/**
	 * Set to 1 by OK after validation passes and to 0 by cancel; it starts at 0.
	 */
	public int result=0;
	
	public ImageAnimationCommandDialog(Shell shell,Project project,ArrayList<Header> header_list,
			ArrayList<GameResource> resource_list,GameSetting setting,Page page,Command command,int command_index) {
		super(shell);
		this.project=project;
		this.resource_list=resource_list;
		this.setting=setting;
		this.page=page;
		// A null command stays null; a non-null command that is not a CommandImageAnimation makes
		// this cast throw ClassCastException.
		this.command=(CommandImageAnimation)command;
		this.command_index=command_index;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite=(Composite)super.createDialogArea(parent);
		RowLayout rowLayout=new RowLayout();
		rowLayout.pack=true;
		rowLayout.marginTop=5;
		rowLayout.marginLeft=5;
		rowLayout.marginRight=5;
		composite.setLayout(rowLayout);
		
		//設定画像データ読み込み
		if(command!=null&&!command.getParam1().equals("")){
			String p=command.getParam1();
			String[] d=p.split(",");
			String ss;
			if(d!=null&&d.length>0){
				for(int i=0;i<d.length;i++){
					ss=d[i];
					setting_image_name_list.add(ss);
				}
			}
		}
		
		//レイヤーデータ
		String param2_layer_id="";
		String param2_x="";
		String param2_y="";
		if(command!=null&&!command.getParam2().equals("")){
			String p2=command.getParam2();
			// Expects the layerId||x||y form that OK writes; for "3||120||40", index is 1 and
			// index2 is 6, giving layer "3", x "120" and y "40".
			int index=p2.indexOf("||", 0);
			int index2=p2.indexOf("||",index+2);
			param2_layer_id=p2.substring(0,index);
			param2_x=p2.substring(index+2,index2);
			param2_y=p2.substring(index2+2);
		}
		
		//位置
		String param3_start_x="";
		String param4_start_y="";
		String param5_flick_end_x="";
		String param6_flick_end_y="";
		// Parameters 3 to 6 are copied as they are; with no command the coordinate fields start
		// empty.
		if(command!=null){
			param3_start_x=command.getParam3();
			param4_start_y=command.getParam4();
			param5_flick_end_x=command.getParam5();
			param6_flick_end_y=command.getParam6();
		}
		
		//速さ
		String param7_animation_speed="1";
		if(command!=null){
			// Overrides the "1" default; the radio setup below treats any value but "2" as speed
			// 1.
			param7_animation_speed=command.getParam7();
		}
		
		//再生
		String param8_play_type="1";
		if(command!=null){
			param8_play_type=command.getParam8();
		}
		
		//画像
		Label source_label=new Label(composite,SWT.NONE);
		source_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		source_label.setText("画像ファイルの指定");
		source_label.setLayoutData(new RowData(600,EditorSetting.LABEL_HEIGHT));
		
		//リソースデータ読み込み
		for(int i=0;i<resource_list.size();i++){
			GameResource item=resource_list.get(i);
			if(item.getType().equals("IMAGE")){
				data_image_list.add(item);
			}
		}
		
		setting_image_list=new List(composite,SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		setting_image_list.setFont(StyleSetting.getInstance().getLabelFontMedium());
		
		if(setting_image_name_list!=null&&setting_image_name_list.size()>0){
			int index=0;
			for(int i=0;i<setting_image_name_list.size();i++){
				String temp=setting_image_name_list.get(i);
				// The list shows a resource title looked up by file name, while the name list
				// keeps the file name that OK saves.
				String item=GameResourceHandler.getResourceTitleByFileName(data_image_list,temp);
				setting_image_list.add(item);
			}
			// index stays 0, so the first chosen image is preselected.
			setting_image_list.select(index);
		}
		setting_image_list.setLayoutData(new RowData(160,90));
		
		delete_image_button=new Button(composite,SWT.PUSH);
		delete_image_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		delete_image_button.setText("削除");
		RowData delete_image_button_row=new RowData(EditorSetting.BUTTON_WIDTH,EditorSetting.BUTTON_HEIGHT);
		delete_image_button.setLayoutData(delete_image_button_row);
		delete_image_button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index=setting_image_list.getSelectionIndex();
				System.out.println("index========"+index);
				// Checks the selection against the name list so both lists are removed at the
				// same, valid index; -1 (no selection) is ignored.
				if(setting_image_list.getItemCount()>0&&index<=setting_image_name_list.size()-1&&index>=0){
					// Removing the same index from both lists keeps names and titles aligned for
					// OK and for later deletes.
					setting_image_name_list.remove(index);
					setting_image_list.remove(index);
					setting_image_list.redraw();
					setting_image_list.update();
				}
			}
		});
		
		Label blank=new Label(composite,SWT.PUSH);
		blank.setText("");
		blank.setLayoutData(new RowData(20,EditorSetting.BLANK_HEIGHT));
		
		image_list=new List(composite,SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		image_list.setFont(StyleSetting.getInstance().getLabelFontMedium());
		
		if(data_image_list!=null&&data_image_list.size()>0){
			int index=0;
			for(int i=0;i<data_image_list.size();i++){
				GameResource item=data_image_list.get(i);
				image_list.add(item.getFileTitle());
			}
			image_list.select(index);
		}
		image_list.setLayoutData(new RowData(160,90));
		
		add_image_button=new Button(composite,SWT.PUSH);
		add_image_button.setFont(StyleSetting.getInstance().getLabelFontMedium());
		add_image_button.setText("追加");
		RowData add_image_button_row=new RowData(EditorSetting.BUTTON_WIDTH,EditorSetting.BUTTON_HEIGHT);
		add_image_button.setLayoutData(add_image_button_row);
		add_image_button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int selected=image_list.getSelectionIndex();
				// nothing is selected when there are no image resources
				if(selected<0){
					return;
				}
				// Safe to index because data_image_list and image_list were filled in the same
				// order.
				GameResource item=data_image_list.get(selected);
				String file_name=item.getFileName();
				// An image already chosen is not added a second time, so each file name appears at
				// most once.
				if(setting_image_name_list.indexOf(file_name)<0){
					setting_image_name_list.add(file_name);
					String file_title=GameResourceHandler.getResourceTitleByFileName(data_image_list,file_name);
					setting_image_list.add(file_title);
					setting_image_list.redraw();
					setting_image_list.update();
				}
			}
		});
		
		Label tmp=new Label(composite,SWT.PUSH);
		tmp.setText("");
		tmp.setLayoutData(new RowData(600,EditorSetting.BLANK_HEIGHT));
		
		//レイヤー
		Label select_layer_label=new Label(composite,SWT.NONE);
		select_layer_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		select_layer_label.setText("再生するレイヤー指定");
		select_layer_label.setLayoutData(new RowData(600,EditorSetting.LABEL_HEIGHT));
		
		int cnt=0;
		Layer select_item=null;
		select_layer=new CCombo(composite,SWT.BORDER|SWT.DROP_DOWN);
		select_layer.setFont(StyleSetting.getInstance().getLabelFontMedium());
		layer_list=setting.getLayers();
		if(layer_list!=null&&layer_list.size()>0){
			cnt=0;
			// The first layer supplies the default x and y below, matching the preselected index 0
			// when no stored layer id matches.
			select_item=layer_list.get(0);
			for(int i=0;i<layer_list.size();i++){
				Layer item=layer_list.get(i);
				// Ids are compared as strings; if several layers match, the last one wins, and
				// with no match index 0 stays selected.
				if(param2_layer_id.equals(item.getId()+"")){
					cnt=i;
				}
				select_layer.add(item.getTitle());
			}
			select_layer.select(cnt);
		}
		
		select_layer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Choosing a layer overwrites any typed x and y with that layer's own position.
				Layer item=layer_list.get(select_layer.getSelectionIndex());
				if(item!=null){
					x.setText(""+item.getX());
					y.setText(""+item.getY());
				}
			}
		});
		
		select_layer.setLayoutData(new RowData(150,EditorSetting.SELECT_HEIGHT));
		
		//位置x
		Label xx=new Label(composite,SWT.NONE);
		xx.setFont(StyleSetting.getInstance().getLabelFontMedium());
		xx.setText("位置X:");
		xx.setLayoutData(new RowData(40,EditorSetting.LABEL_HEIGHT));
		// Only a command with no stored layer data falls back to the first layer's x; a stored
		// value, even "0", is kept.
		if("".equals(param2_x)&&select_item!=null){
			param2_x=select_item.getX()+"";
		}
		x=factory.createTextSingleLayouted(composite,EditorSetting.TEXT_WIDTH1);
		x.setFont(StyleSetting.getInstance().getTextFontMedium());
		x.setText(param2_x);
		
		//位置ｙ
		Label yy=new Label(composite,SWT.NONE);
		yy.setFont(StyleSetting.getInstance().getLabelFontMedium());
		yy.setText("位置Y:");
		yy.setLayoutData(new RowData(40,EditorSetting.LABEL_HEIGHT));
		if("".equals(param2_y)&&select_item!=null){
			param2_y=select_item.getY()+"";
		}
		y=factory.createTextSingleLayouted(composite,EditorSetting.TEXT_WIDTH1);
		y.setFont(StyleSetting.getInstance().getTextFontMedium());
		y.setText(param2_y);
		
		//タッチ開始位置
		Label start=new Label(composite,SWT.NONE);
		start.setFont(StyleSetting.getInstance().getLabelFontMedium());
		start.setText("タッチ開始位置");
		start.setLayoutData(new RowData(600,EditorSetting.LABEL_HEIGHT));
		
		Label sxx=new Label(composite,SWT.NONE);
		sxx.setFont(StyleSetting.getInstance().getLabelFontMedium());
		sxx.setText("X:");
		sxx.setLayoutData(new RowData(40,EditorSetting.LABEL_HEIGHT));
		sx=factory.createTextSingleLayouted(composite,EditorSetting.TEXT_WIDTH1);
		sx.setFont(StyleSetting.getInstance().getTextFontMedium());
		sx.setText(param3_start_x);
		
		Label syy=new Label(composite,SWT.NONE);
		syy.setFont(StyleSetting.getInstance().getLabelFontMedium());
		syy.setText("Y:");
		syy.setLayoutData(new RowData(40,EditorSetting.LABEL_HEIGHT));
		sy=factory.createTextSingleLayouted(composite,EditorSetting.TEXT_WIDTH1);
		sy.setFont(StyleSetting.getInstance().getTextFontMedium());
		sy.setText(param4_start_y);
		
		//フリック移動距離
		Label end=new Label(composite,SWT.NONE);
		end.setFont(StyleSetting.getInstance().getLabelFontMedium());
		end.setText("フリック移動距離");
		end.setLayoutData(new RowData(600,EditorSetting.LABEL_HEIGHT));
		
		Label exx=new Label(composite,SWT.NONE);
		exx.setFont(StyleSetting.getInstance().getLabelFontMedium());
		exx.setText("X:");
		exx.setLayoutData(new RowData(40,EditorSetting.LABEL_HEIGHT));
		ex=factory.createTextSingleLayouted(composite,EditorSetting.TEXT_WIDTH1);
		ex.setFont(StyleSetting.getInstance().getTextFontMedium());
		ex.setText(param5_flick_end_x);
		
		Label eyy=new Label(composite,SWT.NONE);
		eyy.setFont(StyleSetting.getInstance().getLabelFontMedium());
		eyy.setText("Y:");
		eyy.setLayoutData(new RowData(40,EditorSetting.LABEL_HEIGHT));
		ey=factory.createTextSingleLayouted(composite,EditorSetting.TEXT_WIDTH1);
		ey.setFont(StyleSetting.getInstance().getTextFontMedium());
		ey.setText(param6_flick_end_y);
		
		//アニメーション再生速度
		Label speed_label=new Label(composite,SWT.NONE);
		speed_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		speed_label.setText("アニメーション速度");
		speed_label.setLayoutData(new RowData(600,EditorSetting.LABEL_HEIGHT));
		
		Composite speed_composite=new Composite(composite,SWT.NONE);
		// The same RowLayout instance is reused for the nested radio-button composites.
		speed_composite.setLayout(rowLayout);
		speed_composite.setLayoutData(new RowData(600,EditorSetting.LABEL_HEIGHT*2+10));
		
		speed_1=new Button(speed_composite,SWT.RADIO);
		speed_1.setFont(StyleSetting.getInstance().getLabelFontMedium());
		speed_1.setText("常に一定の速さで再生する");
		speed_1.setLayoutData(new RowData(600,EditorSetting.LABEL_HEIGHT));
		speed_2=new Button(speed_composite,SWT.RADIO);
		speed_2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		speed_2.setText("フリック移動速度で速さを変化させる");
		speed_2.setLayoutData(new RowData(600,EditorSetting.LABEL_HEIGHT));
		
		// Exactly one speed radio ends up selected, so OK always has a defined value to write.
		if("2".equals(param7_animation_speed)){
			speed_2.setSelection(true);
		}
		else{
			speed_1.setSelection(true);
		}
		
		//再生
		Label play_label=new Label(composite,SWT.NONE);
		play_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		play_label.setText("再生方法");
		play_label.setLayoutData(new RowData(600,EditorSetting.LABEL_HEIGHT));
		
		Composite play_composite=new Composite(composite,SWT.NONE);
		play_composite.setLayout(rowLayout);
		play_composite.setLayoutData(new RowData(600,EditorSetting.LABEL_HEIGHT*2+10));
		
		play_1=new Button(play_composite,SWT.RADIO);
		play_1.setFont(StyleSetting.getInstance().getLabelFontMedium());
		play_1.setText("一回だけ再生する");
		play_1.setLayoutData(new RowData(600,EditorSetting.LABEL_HEIGHT));
		
		play_2=new Button(play_composite,SWT.RADIO);
		play_2.setFont(StyleSetting.getInstance().getLabelFontMedium());
		play_2.setText("ループ再生を行う");
		play_2.setLayoutData(new RowData(600,EditorSetting.LABEL_HEIGHT));
		
		// Same rule as speed: "2" selects looping, anything else selects single playback.
		if("2".equals(param8_play_type)){
			play_2.setSelection(true);
		}
		else{
			play_1.setSelection(true);
		}
		
		//メッセージラベル
		Label label_blank=new Label(composite,SWT.PUSH);
		label_blank.setLayoutData(new RowData(600,EditorSetting.BLANK_HEIGHT));
		
		// Read-only red text box where checkImage shows the first validation failure.
		message_label=new Text(composite,SWT.BORDER);
		message_label.setFont(StyleSetting.getInstance().getLabelFontMedium());
		message_label.setEditable(false);
		message_label.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));
		message_label.setLayoutData(new RowData(600,50));
		
		Button ok=new Button(composite,SWT.PUSH);
		ok.setFont(StyleSetting.getInstance().getLabelFontMedium());
		ok.setText("OK");
		ok.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,EditorSetting.BUTTON_HEIGHT));
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ErrorLog.write("MessageCommandDialog...command_index=="+command_index);
				// Validation runs before any change, so a failure leaves the page list and the
				// command untouched and the dialog open.
				if(!checkImage()){
					return;
				}
				ArrayList<Command> commands_list=page.getCommands();
				
				// Only a new command is added to the page; an existing command is edited in place
				// in the list it already sits in.
				if (command == null) {
					command = new CommandImageAnimation();
					command.setPageId(page.getId());
					if (command_index < 0) {
						commands_list.add(command);
					}
					else {
						// With command_index 2 the new command goes to position 3, directly after
						// the selected one.
						commands_list.add(command_index + 1, command);
					}
				}
				
				result=1;
				
				String param1="";
				// Each name gets a leading comma that substring(1) then strips: ["a.png","b.png"]
				// becomes ",a.png,b.png" and then "a.png,b.png"; checkImage has already required
				// at least one image.
				for (int i = 0; i < setting_image_name_list.size(); i++) {
					param1 += "," + setting_image_name_list.get(i);
				}
				param1 = param1.substring(1);
				command.setParam1(param1);
				
				String param2="";
				// no layer is selected when the game has no layers
				int layer_index=select_layer.getSelectionIndex();
				Layer select_layer_item=(layer_list!=null&&layer_index>=0)?layer_list.get(layer_index):null;
				if(select_layer_item!=null){
					String layer_id_=select_layer_item.getId()+"";
					String x_=x.getText();
					String y_=y.getText();
					param2=layer_id_+"||"+x_+"||"+y_;
				}
				// Without a layer, param2 is saved as an empty string, which createDialogArea
				// later skips when decoding.
				command.setParam2(param2);
				
				command.setParam3(sx.getText());
				command.setParam4(sy.getText());
				command.setParam5(ex.getText());
				command.setParam6(ey.getText());
				
				// The radio choices are stored as "1" or "2", the same codes createDialogArea
				// decodes.
				if(speed_1.getSelection()){
					command.setParam7("1");
				}
				else{
					command.setParam7("2");
				}
				
				if(play_1.getSelection()){
					command.setParam8("1");
				}
				else{
					command.setParam8("2");
				}
				
				close();
			}
		});
		
		Button cancel=new Button(composite,SWT.PUSH);
		cancel.setFont(StyleSetting.getInstance().getLabelFontMedium());
		cancel.setText("キャンセル");
		cancel.setLayoutData(new RowData(EditorSetting.BUTTON_WIDTH,EditorSetting.BUTTON_HEIGHT));
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Cancel writes nothing, so an existing command keeps its old parameters and no
				// new command is created.
				result=0;
				close();
			}
		});
		
		return composite;
	}


	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Fixed size that the 600-wide rows of the layout are laid out against.
		newShell.setSize(600,590);
		newShell.setText("タッチしてアニメーション");
	}
	
	/**
	 * Checks the fields in display order and stops at the first failure, showing its message in
	 * message_label and focusing that widget; returns true only when all pass.
	 */
	private boolean checkImage() {
		boolean ret=true;
		
		// At least one chosen image is required, which the comma join in OK depends on.
		if (setting_image_list.getItemCount() < 1) {
			message_label.setText("画像ファイルを指定してください");
			setting_image_list.setFocus();
			ret=false;
		}
		
		if(ret){
			if(x.getText()==null||x.getText().equals("")){
				message_label.setText("表示位置Xを入力してください。");
				x.setFocus();
				ret=false;
			}
			else if(!x.getText().matches("^[\\d]*$")){
				message_label.setText("表示位置Xに数字を入力してください");
				x.setFocus();
				ret=false;
			}
		}
		
		if(ret){
			if(y.getText()==null||y.getText().equals("")){
				message_label.setText("表示位置Yを入力してください。");
				y.setFocus();
				ret=false;
			}
			else if(!y.getText().matches("^[\\d]*$")){
				message_label.setText("表示位置Yに数字を入力してください");
				y.setFocus();
				ret=false;
			}
		}
		
		if(ret){
			if(sx.getText()==null||sx.getText().equals("")){
				message_label.setText("タッチ開始位置Xを入力してください。");
				sx.setFocus();
				ret=false;
			}
			else if(!sx.getText().matches("^[\\d]*$")){
				message_label.setText("タッチ開始位置Xに数字を入力してください");
				sx.setFocus();
				ret=false;
			}
		}
		
		if(ret){
			if(sy.getText()==null||sy.getText().equals("")){
				message_label.setText("タッチ開始位置Yを入力してください。");
				sy.setFocus();
				ret=false;
			}
			else if(!sy.getText().matches("^[\\d]*$")){
				message_label.setText("タッチ開始位置Yに数字を入力してください");
				sy.setFocus();
				ret=false;
			}
		}
		
		if(ret){
			if(ex.getText()==null||ex.getText().equals("")){
				message_label.setText("フリック移動距離Xを入力してください。");
				ex.setFocus();
				ret=false;
			}
			else if(!ex.getText().matches("^[\\d]*$")){
				message_label.setText("フリック移動距離Xに数字を入力してください");
				ex.setFocus();
				ret=false;
			}
		}
		
		if(ret){
			if(ey.getText()==null||ey.getText().equals("")){
				message_label.setText("フリック移動距離Yを入力してください。");
				ey.setFocus();
				ret=false;
			}
			else if(!ey.getText().matches("^[\\d]*$")){
				message_label.setText("フリック移動距離Yに数字を入力してください");
				ey.setFocus();
				ret=false;
			}
		}
		
		return ret;
	}
}

/*
 * Builds a list holding one newly created instance of each of the 27 editor command classes, in
 * the order they are added here. Each call makes new objects, so a caller can change or keep its
 * list without affecting lists returned by other calls.
 */
package jp.cynoro.editor.model;

import java.util.ArrayList;

public class CommandFactory {

    /**  取得全部指令的列表 */
    public static ArrayList<Command> getCommandList() {
    	ArrayList<Command> result = new ArrayList<Command>();
    	result.add(new CommandComment());
    	result.add(new CommandMessage());
    	result.add(new CommandImage());
    	result.add(new CommandImageAnimation());
    	result.add(new CommandClearLayer());
    	result.add(new CommandMusic());
    	result.add(new CommandAudio());
    	result.add(new CommandTouchMusic());
    	result.add(new CommandStopMusic());
    	result.add(new CommandMovie());
    	result.add(new CommandClearAll());
    	result.add(new CommandPageMove());
    	result.add(new CommandSelectMove());
    	result.add(new CommandImageButton());
    	result.add(new CommandWait());
    	result.add(new CommandEditNum());
    	result.add(new CommandEditTxt());
    	result.add(new CommandUseParam());
    	result.add(new CommandEditGlobalNum());
    	result.add(new CommandEditGlobalTxt());
    	result.add(new CommandUseGlobalParam());
    	result.add(new CommandInputTxt());
        result.add(new CommandURL());
        result.add(new CommandTop());
        result.add(new CommandAnime());
        result.add(new CommandSaveButton());
        result.add(new CommandLoadButton());
    	return result;
    }	
}

/*
 * Shows a one-field form for editing either the player name or the phone number, both kept in
 * static fields of ScoreRankScreen, and then goes back to the main canvas. show builds a new form
 * and new commands on every call and registers this object as their listener. commandAction writes
 * the typed text back only on OK. On OK or back it drops the form and commands and shows
 * Normal.mainScreen again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NameInputScreen implements CommandListener {
	public NameInputScreen() {
	}

	/**
	 * 窗口模式：true 输入姓名，false 输入手机号。
	 */
	public boolean nameMode;

	/**
	 * 显示这个窗口。
	 * <p>
	 * @param mode 窗口模式。
	 */
	public final void show(boolean mode) {
		// The mode is stored so that commandAction knows which static field the OK command
		// updates.
		nameMode = mode;
		if (mode) {
			// 姓名输入模式。
			form = new Form("请输入姓名");
			// The field starts with the current value. The name allows up to 10 characters of any
			// kind; the phone field allows 15 characters with phone-number input.
			inputField = new TextField("姓名", ScoreRankScreen.userName, 10,
					TextField.ANY);
		} else {
			// 手机号输入模式。
			form = new Form("请输入手机号码");
			inputField = new TextField("手机号", ScoreRankScreen.phoneNumber, 15,
					TextField.PHONENUMBER);
		}
		form.append(inputField);
		okCommand = new Command("确定", Command.OK, 0);
		backCommand = new Command("返回", Command.BACK, 1);
		form.addCommand(okCommand);
		form.addCommand(backCommand);
		// 接受指令事件。
		form.setCommandListener(this);
		Display.getDisplay(Normal.instance).setCurrent(form);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.equals(okCommand)) {
			// 保存输入内容。
			if (nameMode) {
				ScoreRankScreen.userName = inputField.getString();
			} else {
				ScoreRankScreen.phoneNumber = inputField.getString();
			}
			Display.getDisplay(Normal.instance)
					.setCurrent(Normal.mainScreen);
			// Both branches clear these references, so the next show call builds everything fresh.
			inputField = null;
			okCommand = null;
			backCommand = null;
			form = null;
		} else if (command.equals(backCommand)) {
			Display.getDisplay(Normal.instance)
					.setCurrent(Normal.mainScreen);
			inputField = null;
			okCommand = null;
			backCommand = null;
			form = null;
		}
	}

	public TextField inputField;
	public Command okCommand;
	public Command backCommand;
	public Form form;

}

package ixbevik.lib;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

import ixbevik.libese.App;

/**
 * A question shown over a screen, with Yes and No buttons, or only OK for a plain message. The
 * buttons are interface buttons whose clicks the screen executes; the screen hands every action
 * it executes to react, which answers the screen (a MaAskDialogInterface) and closes.
 */
public class MaAskDialog {

	/** What was asked, and a value that goes with it, for the owner to read on the answer. */
	public String asked = "";
	public int askValue = 0;

	Group group;

	public void askQuestion(MaScreen screen, String question, String asked, int askValue, boolean infoOnly){
		close();
		this.asked = asked;
		this.askValue = askValue;

		group = new Group();
		screen.stage.addActor(group);

		float w = App.width * 0.8f, h = 400, x = (App.width - w)/2, y = (App.height - h)/2;
		// the panel is the button art darkened; it takes the touches that fall on it
		MaImage back = screen.addElement(group, new MaImage(), "button", x, y, true);
		back.setWidth(w);
		back.setHeight(h);
		back.getColor().set(0.3f, 0.3f, 0.3f, 0.95f);

		MaText text = screen.addText(group, new MaText(question, screen.font), x + 20, y + 130, w - 40, h - 150, textScale(screen), textScale(screen), Align.center, false);
		text.label.setWrap(true);

		if (infoOnly) addButton(screen, "OK", "askok", App.width/2 - 100, y + 30);
		else {
			addButton(screen, "Yes", "askyes", x + 30, y + 30);
			addButton(screen, "No", "askno", x + w - 230, y + 30);
		}
	}

	void addButton(MaScreen screen, String name, String action, float x, float y){
		MaInImage b = (MaInImage) screen.addElement(group, new MaInImage(), "button", x, y, true);
		b.setWidth(200);
		b.setHeight(80);
		b.click = action;
		b.focusin = b.focusout = b.load = "";
		screen.addText(group, new MaText(screen.app.gl(name), screen.font), x, y, 200, 80, textScale(screen), textScale(screen), Align.center, false);
	}

	/** Texts are drawn 40 units high, whatever the size of the screen's font. */
	float textScale(MaScreen screen){
		return 40 / screen.font.getLineHeight();
	}

	/**
	 * Called with every action the screen executes; acts on the dialog's own.
	 */
	public void react(MaScreen screen, String action){
		if (action.equals("askyes")){
			close();
			((MaAskDialogInterface)screen).askDialogYes();
		}
		else if (action.equals("askno")){
			close();
			((MaAskDialogInterface)screen).askDialogNo();
		}
		else if (action.equals("askok")) close();
	}

	public void close(){
		if (group != null){
			group.remove();
			group = null;
		}
	}

}

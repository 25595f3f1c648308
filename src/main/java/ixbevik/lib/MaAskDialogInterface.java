package ixbevik.lib;

/**
 * The owner of a MaAskDialog: gets the answer to its question.
 */
public interface MaAskDialogInterface {
	public void askDialogYes();
	public void askDialogNo();
}

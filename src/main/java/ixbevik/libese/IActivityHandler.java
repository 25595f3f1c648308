package ixbevik.libese;

/**
 * The host of the game (an Android activity, or the desktop window). App sends it orders such as
 * ":text" (a message), "@|subject|text" (a share), "getDeviceID" or "billing:has:sku", and reads
 * the answer to the last order.
 */
public interface IActivityHandler {
	public void order(String order);
	public int getIAnswer();
	public String getSAnswer();
}

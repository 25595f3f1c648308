package ixbevik.lib;

/**
 * The kinds of controller that have their own mapping. MaControllerSetting stores the ordinal.
 */
public enum MaControllerType {
	OUYAController, XBoxController, SteamXBoxController, JessTech, GSGamepad, FireTVController, FireTVRemote,
	FireTVRemoteHorizontal, AndroidTVRemote, Generic, AsusTVController, AndroidTVController, LenovoGamePad,
	ShieldOriginal, ShieldController, OnScreen, Keyboard
}

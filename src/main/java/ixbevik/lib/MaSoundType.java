package ixbevik.lib;

/**
 * Sounds that MaScreen.playSound plays by type.
 */
public enum MaSoundType {
	Pong
}

package ixbevik.libese;

/**
 * Games with rules of their own in the shared engines, compared with App.game. App.game stays
 * null for the others.
 */
public enum Games {
	Cassy, CatUp, MagicPotion
}

package ixbevik.libese;

/**
 * Where the game runs: App.system holds the store or operating system, App.subsystem the kind of
 * device. App.isSystem matches either.
 */
public enum MaSystem {
	GooglePlay, Amazon, NokiaX, OUYA, iOS, Android, PhoneTablet, TV, AndroidTV, Desktop
}

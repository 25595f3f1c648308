package ixbevik.newton;

/**
 * What an actor asks of the game it plays in (NePlatformerGame implements it).
 */
public interface NeIActorReaction {
	public void moveElement(Object e, float x, float y, float speed);
	public void tiltElement(Object e, float angle, float speed, int anchor);
	public void playMusic(String name);
	/**
	 * The character hits (kind 1, or 2 for the second hit).
	 */
	public void doHit(NeCharacter character, int kind);
}

package ixbevik.newton;

/**
 * A platform of the game's own (NePlatformType.Custom), set in NeSettings.elementsVariables
 * under "name:customblock". create builds the object's nucleus; configure runs once it is placed.
 */
public interface CustomBlock {
	public void create(NePlatformerGame game, NeObject o);
	public void configure(NePlatformerGame game, NeObject o);
}

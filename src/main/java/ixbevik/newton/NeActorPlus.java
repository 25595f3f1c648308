package ixbevik.newton;

import java.util.EnumSet;
import java.util.Set;

import ixbevik.lib.simple.MaVariables;

/**
 * An actor with its own tuning values (variables, from the settings under its name) and
 * properties.
 */
public class NeActorPlus extends NeActor {
	public MaVariables variables = new MaVariables();
	public Set<NeProperty> properties = EnumSet.noneOf(NeProperty.class);
}

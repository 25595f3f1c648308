package bitfireutils;

/*
 * STAND-IN for the post-processing library's shader loader (not served by any registry): only the
 * folder the shaders would be read from. The stand-in effects run no shader.
 */
public class ShaderLoader {
	public static String BasePath = "";
}

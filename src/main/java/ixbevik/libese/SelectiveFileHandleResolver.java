package ixbevik.libese;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

// Allows to find files in local and internal storage
public class SelectiveFileHandleResolver implements FileHandleResolver {
	
	/**
	 * Assets take precedence. If neither file exists, the local handle is returned.
	 */
	@Override
	public FileHandle resolve (String fileName) {
		FileHandle h = Gdx.files.internal(fileName); // Look in the assets folder.
		if (!h.exists()) h = Gdx.files.local(fileName); // Look in the working directory.
		return h;
	}
}

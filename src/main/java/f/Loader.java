/*
 * Abstract base for asset loaders typed by asset T and parameters P, which resolves file names
 * through the resolver given at construction and leaves dependency reporting to subclasses.
 */
package f;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public abstract class Loader <T, P extends AssetLoaderParameters<T>>
{	private FileHandleResolver resolver;
	
	public Loader(FileHandleResolver resolver)
	{	this.resolver = resolver;
	}
	
	/**
	 * File names are resolved by the resolver passed in at construction.
	 */
	public FileHandle resolve(String fileName)
	{	return resolver.resolve(fileName);
	}

	/**
	 * Subclasses return descriptors of the other assets this file needs.
	 */
	public abstract Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, P parameter);
}

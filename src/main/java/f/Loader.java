package f;

import app.logging.ObjectList;
import e.Entry;
import e.Key;
import k.TextureLoader;

public abstract class Loader <T, P extends Key<T>>
{	private Holder holder;
	
	public Loader(Holder holder)
	{	this.holder = holder;
	}
	
	/**
	 * Texture loading is delegated to the holder passed in at construction.
	 */
	public TextureLoader getTexture(String chunk)
	{	return holder.loadTexture(chunk);
	}

	public abstract ObjectList<Entry> load(String chunk, TextureLoader texture, P category);
}

/*
 * Builds libGDX textures from three kinds of input: asset paths, encoded image bytes and int pixel
 * arrays. Each result is recorded with its width and height on a TextureLoader. Int arrays are
 * painted pixel by pixel into an RGBA8888 Pixmap, and two sentinel values become fully
 * transparent. Finished loaders can be passed on to a Handler or to TextureRegistry. readPixels
 * runs the other way: it reads the texture's pixmap back into packed ARGB ints and writes the same
 * sentinel for transparent texels, so its output can be fed back to the int-array factories.
 */
package texture;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;

import app.ui.Handler;
import callback.TextureRegistry;
import app.game.DisplayState;

/**
 * Holds a texture with its width and height. Most factories fill it inside a Runnable passed to postRunnable,
 * while loadFile and loadIntsDirect fill it before returning.
 */
public class TextureLoader {
	/**
	 * Null until a factory assigns it. readPixels throws IllegalArgumentException while it is
	 * null, so with the posted factories it must not be called before the Runnable has run.
	 */
	public Texture texture;

	/**
	 * Copied from the texture's own width when the texture is assigned, and zero before that.
	 */
	public int width;
	/** 图片的高度 */
	public int height;

	/**
	 * Packs four channel values into one ARGB int, with alpha in the top byte. Each argument must
	 * be in 0..255, or its bits spill into the next channel. For example, pack(255, 16, 32, 64)
	 * gives 0xFF102040.
	 */
	public static int pack(int a, int r, int g, int b) {
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * 加载资源文件
	 */
	public static TextureLoader load(final String path) {
		final TextureLoader loader = new TextureLoader();

		// The fields are assigned only inside this Runnable, so the loader returned below has a
		// null texture and zero width and height until postRunnable runs it.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// The asset path is AssetPath.prefix followed directly by path, with no separator
				// added.
				Texture texture2d = new Texture(Gdx.files.internal(AssetPath.prefix + path));
				loader.texture = texture2d;
				loader.width = texture2d.getWidth();
				loader.height = loader.texture.getHeight();
			}
		});
		return loader;
	}

	/**
	 * Decodes the encoded image in data[offset, offset + len) and builds the Texture on the
	 * calling thread, so the GL context must be current there.
	 */
	public static TextureLoader loadFile(byte[] data, int offset, int len) {
		final TextureLoader loader = new TextureLoader();
		Pixmap pic = new Pixmap(data, offset, len);
		Texture texture2d = new Texture(pic);
		loader.texture = texture2d;
		loader.width = texture2d.getWidth();
		loader.height = loader.texture.getHeight();
		// The pixmap stays with the texture: readPixels reads the pixels back from it.
		return loader;
	}

	/**
	 * 加载像素图
	 */
	public static TextureLoader loadPixmap(final byte[] data, final int offset, final int len, final String path) {
		final TextureLoader loader = new TextureLoader();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				Pixmap pic = new Pixmap(data, offset, len);
				// Forces RGBA8888 without mipmaps, whatever format the decoded image had.
				Texture texture2d = new Texture(pic, Pixmap.Format.RGBA8888, false);
				loader.texture = texture2d;
				loader.width = texture2d.getWidth();
				loader.height = loader.texture.getHeight();

				// Nearest filtering samples single texels, so scaled pixel art stays sharp instead
				// of being blended.
				loader.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

				// The pixmap stays with the texture: readPixels reads the pixels back from it.
			}
		});
		return loader;
	}

	/**
	 * 加载像素图并登记到纹理注册表
	 */
	public static TextureLoader loadPixmapCached(final byte[] data, final int offset, final int len, final String name,
			final String group) {
		final TextureLoader loader = new TextureLoader();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				Pixmap pic = new Pixmap(data, offset, len);
				Texture texture2d = new Texture(pic, Pixmap.Format.RGBA8888, false);
				loader.texture = texture2d;
				loader.width = texture2d.getWidth();
				loader.height = loader.texture.getHeight();

				loader.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
				// Registration comes after the size and filter are set, so the registry receives a
				// complete loader under name and group.
				TextureRegistry.register(loader, name, group);

			}
		});
		return loader;
	}

	public static TextureLoader loadPixmapWithHandler(final byte[] data, final int offset, final int len,
			final Handler handler) {
		final TextureLoader loader = new TextureLoader();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				Pixmap pic = new Pixmap(data, offset, len);
				Texture texture2d = new Texture(pic, Pixmap.Format.RGBA8888, false);
				loader.texture = texture2d;
				loader.width = texture2d.getWidth();
				loader.height = loader.texture.getHeight();

				loader.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

				// The handler gets the finished loader on the render thread. It is the caller's
				// signal that texture, width and height are valid.
				if (handler != null) {
					handler.handle(loader);
				}
			}
		});
		return loader;
	}

	public static TextureLoader loadIntsWithHandler(final int pixels[], final int width, final int height,
			final Handler handler) {

		final TextureLoader loader = new TextureLoader();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Pixels are row-major, so (x, y) reads pixels[y * width + x]. With width 4, the
				// pixel at x=1, y=2 is index 9, and the array needs at least width * height
				// entries.
				Pixmap p = new Pixmap(width, height, Pixmap.Format.RGBA8888);
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						// 0xffffff 与 -0xffffff 表示透明像素
						if (pixels[y * width + x] == 0xffffff
								|| pixels[y * width + x] == -0xffffff) {
							// These sentinels match what readPixels writes for alpha-zero texels,
							// so a readPixels result comes back transparent here.
							p.setColor(new Color(0, 0, 0, 0));
						} else {
							p.setColor(Clock.toColor(pixels[y * width + x]));
						}
						p.drawPixel(x, y);
					}
				}
				Texture texture2d = new Texture(p);
				loader.texture = texture2d;
				loader.width = texture2d.getWidth();
				loader.height = loader.texture.getHeight();

				loader.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
				// The handler runs after the fields and filter are set. A null handler is skipped.
				// The pixmap stays with the texture: readPixels reads the pixels back from it.
				if (handler != null) {
					handler.handle(loader);
				}
			}
		});
		return loader;
	}

	public static TextureLoader loadInts(final int pixels[], final int width, final int height) {
		final TextureLoader loader = new TextureLoader();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Same row-major painting and sentinel handling as loadIntsWithHandler, but with
				// no callback.
				Pixmap p = new Pixmap(width, height, Pixmap.Format.RGBA8888);
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						// 0xffffff 与 -0xffffff 表示透明像素
						if (pixels[y * width + x] == 0xffffff
								|| pixels[y * width + x] == -0xffffff) {
							p.setColor(new Color(0, 0, 0, 0));
						} else {
							p.setColor(Clock.toColor(pixels[y * width + x]));
						}
						p.drawPixel(x, y);
					}
				}
				Texture texture2d = new Texture(p);
				loader.texture = texture2d;
				loader.width = texture2d.getWidth();
				loader.height = loader.texture.getHeight();

				loader.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			}
		});
		return loader;
	}

	public static void loadHandler(final String path, final Handler handler) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// The loader is created inside the Runnable and never returned, so the handler is
				// the only place it is delivered.
				TextureLoader loader = new TextureLoader();
				// Once DisplayState.isLoaded() is true, the same prefixed path is read from local
				// storage instead of the internal assets.
				FileHandle file = DisplayState.isLoaded()
						? Gdx.files.local(AssetPath.prefix + path)
						: Gdx.files.internal(AssetPath.prefix + path);

				loader.texture = new Texture(file);
				loader.width = loader.texture.getWidth();
				loader.height = loader.texture.getHeight();
				if (handler != null) {
					handler.handle(loader);
				}
			}
		});
	}

	/**
	 * Paints and uploads on the calling thread, so the GL context must be current wherever this is
	 * called.
	 */
	public static TextureLoader loadIntsDirect(final int pixels[], final int width, final int height) {
		final TextureLoader loader = new TextureLoader();
		Pixmap p = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int j = pixels[y * width + x];
				if (j != 0xffffff && j != -0xffffff) {
					p.setColor(Clock.toColor(j));
				} else {
					// Gives the same transparent result as the sentinel branch in loadInts, set
					// with float channels instead of a new Color.
					p.setColor(0f, 0f, 0f, 0f);
				}
				p.drawPixel(x, y);
			}
		}
		Texture texture2d = new Texture(p);
		loader.texture = texture2d;
		loader.width = texture2d.getWidth();
		loader.height = loader.texture.getHeight();
		loader.texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		return loader;
	}

	/**
	 * 由像素数组异步生成纹理，布尔参数未使用
	 */
	public static TextureLoader loadIntsSimple(int[] pixels, int width, int height,
			boolean processAlpha) {
		return loadInts(pixels, width, height);
	}

	/**
	 * 由像素数组异步生成纹理并回调，布尔参数未使用
	 */
	public static TextureLoader loadIntsHandler(int[] pixels, int width, int height,
			boolean processAlpha, Handler handler) {

		return loadIntsWithHandler(pixels, width, height, handler);
	}

	/**
	 * 获取图片宽度
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 获取图片高度
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * 读取纹理区域的 ARGB 像素，透明像素写为 0xffffff；offset 与 scanLength 未使用
	 */
	public void readPixels(int[] argb, int offset, int scanLength, int x, int y, int width, int height) {
		if (texture == null) {
			throw new IllegalArgumentException("texture Image getRGB is NULL-----------.");
		}
		TextureData data = texture.getTextureData();
		// consumePixmap needs prepared data, so prepare is called only when the data reports it is
		// not yet prepared.
		if (!data.isPrepared()) {
			data.prepare();
		}
		Pixmap pixmap = data.consumePixmap();
		int[] region = new int[width * height];
		Color c = new Color();
		int i = 0;

		// The region starts at (x, y) in the texture and is stored row-major with stride width, so
		// region[row * width + col] holds the texel at (col + x, row + y).
		for (int col = 0; col < width; col++) {
			for (int row = 0; row < height; row++) {
				Color.rgba8888ToColor(c, pixmap.getPixel(col + x, row + y));
				int r = (int) (c.r * 255);
				int g = (int) (c.g * 255);
				int b = (int) (c.b * 255);
				float alpha = c.a;
				// Channels are truncated, not rounded: an alpha of 0.5 gives 127.
				int a = (int) (255 * alpha);

				// Only an alpha of exactly zero becomes the sentinel. A partly transparent texel
				// keeps its packed alpha.
				if (alpha == 0f) {
					region[row * width + col] = 0xFFffff;
				} else {
					region[row * width + col] = pack(a, r, g, b);
				}
			}
		}

		// argb is filled from index 0 for its full length, so it must be no longer than width *
		// height.
		for (; i < argb.length; i++) {
			argb[i] = region[i];
		}
	}

}

package text;

import device.Device;

import ui.binding.Resolver;

import textures.TextureLoader;

/**
 * Passes the key unchanged to the shared device asset store.
 */
public class TextResolver implements Resolver {
    @Override
    public TextureLoader resolve(String key) {
        return Device.assets.load(key);
    }
}

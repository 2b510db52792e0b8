/*
 * Holds per-boss sprite metadata in a static registry keyed by a byte id and loads each boss's
 * frame bitmaps into a per-instance cache. getBoss looks a boss up and, for complete entries,
 * triggers preloadImages, which loads head frames on the calling thread and then starts a daemon
 * thread for the body, leg, arm and tail frames. Each frame comes from stored bytes when present;
 * otherwise a network request is sent, and putImageData fills the cache with bytes passed to it.
 * startBackgroundLoading walks every registered boss on its own thread to warm all caches.
 */
package app.ui;

import graphics.Bitmap;
import app.net.PacketSender;
import java.util.concurrent.ConcurrentHashMap;

public class BossSprites {
    /**
     * Concurrent because startBackgroundLoading iterates it on another thread, and
     * ConcurrentHashMap iteration tolerates changes made meanwhile.
     */
    public static ConcurrentHashMap<Byte, BossSprites> bosses = new ConcurrentHashMap<>();
    /**
     * Prevents two sweeps at once; reset when a sweep ends, so a later call can start another.
     */
    private static volatile boolean backgroundStarted = false;
    
    // Thread that loads all bosses in the background
    private static Thread loaderThread;
    
    public String name;
    /**
     * Each row is an inclusive first-to-last pair of image ids; rows that are null or shorter than
     * two entries are skipped, so a row of 3 and 5 loads ids 3, 4 and 5.
     */
    public int[][] headRanges;
    public int[][] bodyRanges;
    public int[][] legRanges;
    public int[][] armRanges;
    public int[][] tailRanges;
    public int width;
    public int height;
    public int frameCount;
    public int rowCount;
    public int colCount;
    /** Ticks each animation frame shows. */
    public int frameDelay;
    /** Where the frames are drawn relative to the unit's position. */
    public int drawX;
    public int drawY;

    public int spare;
    
    /**
     * Maps image id to bitmap; shared by the loader thread and callers of getImage and
     * putImageData.
     */
    private ConcurrentHashMap<Integer, Bitmap> imageCache = new ConcurrentHashMap<>();
    /**
     * Set while a background pass runs; preloadImages and getBoss check it so a boss is not loaded
     * twice concurrently.
     */
    private volatile boolean loadingInProgress = false;
    
    /**
     * Set once a background pass ends without an exception, even when some ids were only requested
     * and not cached.
     */
    private volatile boolean loaded = false;

   /**
    * Returns null only for unknown ids; an incomplete boss is returned as is with no loading, and
    * a complete one starts preloading unless a load is running or has finished.
    */
   public static BossSprites getBoss(byte bossType) {
        BossSprites boss = bosses.get(bossType);
        if (boss == null) {
            Logger.log("Boss not found with ID: " + bossType);
            return null;
        }
        if (!boss.isValid()) {
            Logger.log("Boss data invalid for ID: " + bossType);
            return boss;
        }
        if (!boss.loadingInProgress && !boss.loaded) {
            boss.preloadImages();
        }
        return boss;
    }
    
    /**
     * synchronized makes the check and set of loadingInProgress atomic per boss, so only one
     * loader thread runs for it at a time.
     */
    private synchronized void loadImagesInBackground() {
        if (loadingInProgress) return;
        loadingInProgress = true;
        
        Thread loaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Load body images
                    if (bodyRanges != null) {
                        for (int i = 0; i < bodyRanges.length; i++) {
                            if (bodyRanges[i] != null && bodyRanges[i].length >= 2) {
                                for (int j = bodyRanges[i][0]; j <= bodyRanges[i][1]; j++) {
                                    loadImage(j);
                                }
                            }
                        }
                    }
                    
                    // Load leg images
                    if (legRanges != null) {
                        for (int i = 0; i < legRanges.length; i++) {
                            if (legRanges[i] != null && legRanges[i].length >= 2) {
                                for (int j = legRanges[i][0]; j <= legRanges[i][1]; j++) {
                                    loadImage(j);
                                }
                            }
                        }
                    }
                    
                    // Load arm images
                    if (armRanges != null) {
                        for (int i = 0; i < armRanges.length; i++) {
                            if (armRanges[i] != null && armRanges[i].length >= 2) {
                                for (int j = armRanges[i][0]; j <= armRanges[i][1]; j++) {
                                    loadImage(j);
                                }
                            }
                        }
                    }
                    
                    // Load tail images
                    if (tailRanges != null) {
                        for (int i = 0; i < tailRanges.length; i++) {
                            if (tailRanges[i] != null && tailRanges[i].length >= 2) {
                                for (int j = tailRanges[i][0]; j <= tailRanges[i][1]; j++) {
                                    loadImage(j);
                                }
                            }
                        }
                    }
                    
                    loadingInProgress = false;
                    loaded = true;
                    Logger.log("Background loaded all boss images for: " + name);
                } catch (Exception e) {
                    // On failure loaded stays false and the flag is cleared, so a later getBoss or
                    // sweep retries, skipping ids cached before the failure.
                    loadingInProgress = false;
                    e.printStackTrace();
                }
            }
        });
        // Daemon status keeps an unfinished load from holding the process open at exit.
        loaderThread.setDaemon(true);
        loaderThread.start();
    }
    
    // Uses the stored image data, or requests it when it is missing
    private void loadImage(int id) {
        // Already cached ids return at once, which keeps repeated passes cheap.
        if (imageCache.containsKey(id)) {
            return;
        }
        
        // Stored bytes are keyed by boss name and id, so name golem with id 7 reads key
        // boss_golem_7.
        byte[] data = Logger.loadBytes("boss_" + name + "_" + id);
        if (data == null) {
            // The id stays uncached until putImageData fills it or stored bytes appear, so every
            // later pass requests it again.
            PacketSender.getInstance().requestFrame(name, id);
        } else {
            Bitmap img = Bitmap.fromBytesNamed(data, 0, data.length, "");
            imageCache.put(id, img);
        }
    }
    
    // Start background loading for all bosses
    public static synchronized void startBackgroundLoading() {
        // The finally block below resets the flag even if a boss's preload throws, so a failed
        // sweep does not block later ones.
        if (backgroundStarted) return;
        backgroundStarted = true;
        
        // Store the thread reference in the static field
        loaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (BossSprites boss : bosses.values()) {
                        if (!boss.loaded && !boss.loadingInProgress) {
                            // preloadImages runs on this sweep thread, so head frames load here
                            // and the remaining parts on that boss's own loader thread.
                            boss.preloadImages();
                            // Small delay between loading different bosses
                            try { Thread.sleep(100); } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                    Logger.log("Background loading started for all bosses");
                } finally {
                    backgroundStarted = false;
                }
            }
        });
        loaderThread.setDaemon(true);
        loaderThread.start();
    }
    

    /**
     * Decodes and caches the bytes for one id, replacing any earlier bitmap; null data is ignored.
     */
    public void putImageData(int id, byte[] data) {
        if (data != null) {
            Bitmap img = Bitmap.fromBytesNamed(data, 0, data.length, "");
            imageCache.put(id, img);
        }
    }
    
    /**
     * Checks the cache, then stored bytes, which are decoded and cached; unlike loadImage it never
     * sends a request, so a frame not yet stored yields null.
     */
    public Bitmap getImage(int id) {
        // Check cache first
        if (imageCache.containsKey(id)) {
            return imageCache.get(id);
        }
        
        // Check stored data
        byte[] data = Logger.loadBytes("boss_" + name + "_" + id);
        if (data != null) {
            Bitmap img = Bitmap.fromBytesNamed(data, 0, data.length, "");
            imageCache.put(id, img);
            return img;
        } 
        return null;
    }

    
    // Check that the boss data is complete
    public boolean isValid() {
        // Requires a name and at least one row in each of the five range arrays; the rows
        // themselves are not checked, so a malformed row passes here and is skipped at load time.
        return name != null && 
               headRanges != null && headRanges.length > 0 && 
               bodyRanges != null && bodyRanges.length > 0 &&
               legRanges != null && legRanges.length > 0 &&
               armRanges != null && armRanges.length > 0 &&
               tailRanges != null && tailRanges.length > 0;
    }
    
    
    public void preloadImages() {
        // Head frames load on the caller's thread before the background pass starts, so any that
        // were stored or cached are ready when this returns.
        if (loadingInProgress) return;
        
        // Preload head images
        if (headRanges != null) {
            for (int i = 0; i < headRanges.length; i++) {
                if (headRanges[i] != null && headRanges[i].length >= 2) {
                    for (int j = headRanges[i][0]; j <= headRanges[i][1]; j++) {
                        loadImage(j);
                    }
                }
            }
        }
        
        // Load the remaining parts in the background
        loadImagesInBackground();
    }
    
}

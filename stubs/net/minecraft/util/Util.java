// Stand-in for Minecraft's Util: the platform's "open this address" (printed here, not opened).
package net.minecraft.util;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Util {
    private static final Platform PLATFORM = new Platform();

    private Util() {
    }

    public static Platform getPlatform() {
        return PLATFORM;
    }

    public static final class Platform {
        private final List<URI> openedUris = new CopyOnWriteArrayList<>();

        private Platform() {
        }

        /**
         * Prints the address instead of starting a browser, and keeps it.
         */
        public void openUri(URI uri) {
            openedUris.add(uri);
            System.out.println("Open in browser: " + uri);
        }

        /**
         * Host side: every address opened so far, oldest first.
         */
        public List<URI> openedUris() {
            return List.copyOf(openedUris);
        }
    }
}

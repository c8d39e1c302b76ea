/* Stand-in for the game server API (stubs/): a printf-style logger over java.util.logging. */
package com.hypixel.hytale.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class HytaleLogger {

    private final Logger logger;

    private HytaleLogger(String name) {
        this.logger = Logger.getLogger(name);
    }

    public static HytaleLogger forEnclosingClass() {
        return new HytaleLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .getCallerClass().getName());
    }

    public Api at(Level level) {
        return new Api(level);
    }

    public final class Api {
        private final Level level;

        private Api(Level level) {
            this.level = level;
        }

        public void log(String format, Object... args) {
            if (logger.isLoggable(level)) logger.log(level, String.format(format, args));
        }
    }
}

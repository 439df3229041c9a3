package unnamed

import java.util.logging.Level

class DebugPrinter {
    companion object {
        private var shouldPrint = false // TODO: only initialize if server is started with debug flag
        /**
         * Logs at INFO with a fixed prefix, and only while shouldPrint is true.
         */
        fun print(message: String){
            if (shouldPrint){
                MineConnectServer.logger.log(Level.INFO, "MineConnect Debug: $message")
            }
        }
    }
}

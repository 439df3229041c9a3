/*
 * Follows logs/latest.log on a background thread, keeps its recent lines in a small buffer, and
 * pushes newly appended lines to operators who have a user id while the public socket has
 * connections. A start counter lets only the latest reader thread go on. last serves a window of
 * the buffer and restarts a reader that has gone quiet.
 */
package utility

import database.models.Users
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.LineNumberReader
import java.util.logging.Level
import kotlin.concurrent.thread
import org.bukkit.Bukkit
import tcp.protocols.TCPMessageHandlerBuilder
import tcp.tcpMessageReader.NullReader
import tcp.tcpMessageWriter.administration.ConsoleLineWriter
import unnamed.MineConnectServer

class LogReader 
{
  companion object 
  {

      private var lines = arrayListOf<ConsoleLine>()
      private val file = "logs/latest.log"
      @Volatile
      var canBreak = true
      // Only the reader of the latest start goes on reading
      @Volatile
      private var reading = 0
      
      @Synchronized
      fun startReading()
      {
        if(!canBreak) return
        canBreak = false
        val started = ++reading

        thread {
            var line: String? = null
            var lnr: LineNumberReader? = null
            // Lines already in the log when reading starts are kept, not sent again
            var caughtUp = false
            try 
            {
                val fileReader = FileReader(file)
                lnr = LineNumberReader(fileReader)

                // A later start bumps reading, so an older thread exits after its current line or
                // sleep.
                while (!canBreak && started == reading) 
                {
                  line = lnr.readLine()

                  if(line == null) 
                  {
                    caughtUp = true
                    // At end of file the thread waits 500 ms and retries, which picks up lines
                    // appended later.
                    Thread.sleep(500)
                    continue
                  }

                  if(!line!!.contains("MineConnect Debug")) 
                  {
                    process(ConsoleLine(line!!), caughtUp)
                  }
                }
            } 
            catch (e: FileNotFoundException) 
            {
                MineConnectServer.logger.log(Level.WARNING, e.localizedMessage)
                Thread.sleep(500)
                canBreak = true
            } 
            catch (e: Exception) 
            {
                MineConnectServer.logger.log(Level.WARNING, e.localizedMessage)
                Thread.sleep(500)
                canBreak = true
                // canBreak is reset first so this nested start passes its guard and runs a fresh
                // thread.
                startReading()
            }
            finally
            {
                lnr?.close()
            }
        }
      }

      fun stopReading()
      {
        canBreak = true
      }

      internal fun process(line: ConsoleLine, send: Boolean = true)
      {
        synchronized(this) {
          lines.add(line)

          // The oldest line is dropped when the hundredth arrives, so the buffer holds at most 99
          // lines.
          if(lines.size >= 100)
            lines.removeAt(0)
        }

        if(send)
          sendNewLineToAdmin(line)
      }

      private fun sendNewLineToAdmin(line: ConsoleLine)
      {
          val size = MineConnectServer.publicSocket?.connections?.size ?: 0
          if(size > 0) 
          {
            for (admin in Bukkit.getServer().operators)
            {
              if(Users.getIdOf(admin.name) != null)
              {
                MineConnectServer.publicSocket?.enqueue(
                TCPMessageHandlerBuilder(
                  ConsoleLineWriter(line),
                  NullReader(), true
                ), admin.name, null)
              }
            }
          }
      }

      @Synchronized
      fun last(numberOfMaxLines: Int, offset: Int): MutableList<ConsoleLine>
      {
        val line = lines.lastOrNull()

        // Restart reading when no line arrived within the last five minutes
        val lastTime = line?.timeSince1970 ?: 0
        // An empty buffer counts as time 0 and also triggers this. The new reader rereads the file
        // from its start, refilling the buffer without resending those lines.
        if(lastTime < System.currentTimeMillis() - (60L * 5L * 1000L))
        {
            lines = arrayListOf()
            canBreak = true
            startReading()
        }

        // With 50 lines and 10 requested, indices 39 to 49 come back, which is eleven lines;
        // offset 5 ends the window at 45, and an offset of 11 or more returns nothing.
        var lowerBounds = lines.size - numberOfMaxLines - 1
        lowerBounds = if(lowerBounds < 0) 0 else lowerBounds
        val upperBounds = maxOf(lines.size - offset, lowerBounds)
        return lines.subList(lowerBounds, upperBounds).toMutableList()
      }

  }
}

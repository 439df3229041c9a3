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
      var canBreak = true
      
      fun startReading()
      {
        if(!canBreak) return

        thread {
            canBreak = false
            var line: String? = null
            try 
            {
                val fileReader = FileReader(file)
                val lnr = LineNumberReader(fileReader)

                while (!canBreak) 
                {
                  line = lnr.readLine()

                  if(line == null) 
                  {
                    Thread.sleep(500)
                    continue
                  }

                  if(!line!!.contains("MineConnect Debug")) 
                  {
                    process(ConsoleLine(line!!))
                  }
                }

                lnr.close()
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
                startReading()
            }
        }
      }

      fun stopReading()
      {
        canBreak = true
      }

      internal fun process(line: ConsoleLine)
      {
        lines.add(line)

        if(lines.size >= 100)
          lines.removeAt(0)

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

      fun last(numberOfMaxLines: Int, offset: Int): MutableList<ConsoleLine>
      {
        val line = lines.lastOrNull()

        // Restart reading when no line arrived within the last five minutes
        val lastTime = line?.timeSince1970 ?: 0
        if(lastTime < System.currentTimeMillis() - (60L * 5L * 1000L))
        {
            lines = arrayListOf()
            canBreak = true
            startReading()
        }

        var lowerBounds = lines.size - numberOfMaxLines - 1
        lowerBounds = if(lowerBounds < 0) 0 else lowerBounds
        val upperBounds = lines.size - offset
        return lines.subList(lowerBounds, upperBounds)
      }

  }
}

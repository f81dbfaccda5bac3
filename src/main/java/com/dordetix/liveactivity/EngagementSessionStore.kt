/*
 * Persists one engagement session state as JSON in the app's files directory and serializes
 * read-modify-write cycles across threads and processes. update reads the current state, applies
 * the caller's transform and writes only when the result differs, returning both as a Change.
 * Locked access takes an in-process monitor, then an exclusive lock on a separate lock file. A
 * missing directory means nothing was ever written and is answered without locking.
 */
package com.dordetix.liveactivity

import android.content.Context
import android.util.AtomicFile
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile

internal class EngagementSessionStore(context: Context) {
  private val directory = File(context.applicationContext.filesDir, "live_activity")
  private val stateFile = AtomicFile(File(directory, "engagement.json"))
  private val lockFile = File(directory, "engagement.lock")

  data class Change(val before: EngagementSessionState, val after: EngagementSessionState)

  fun read(): EngagementSessionState {
    // Reading must not create the directory.
    if (isNeverWritten()) return EngagementSessionState.EMPTY
    return withLock { readUnlocked() }
  }

  fun update(transform: (EngagementSessionState) -> EngagementSessionState): Change {
    // A no-op transform on a store that has never been written stays lock-free too: it
    // must not create the directory.
    if (isNeverWritten() && transform(EngagementSessionState.EMPTY) == EngagementSessionState.EMPTY) {
      return Change(EngagementSessionState.EMPTY, EngagementSessionState.EMPTY)
    }
    return withLock {
      val before = readUnlocked()
      val after = transform(before)
      // Equal results, judged by the state's equals, skip the write entirely so the file is not
      // rewritten.
      if (after != before) writeUnlocked(after)
      Change(before, after)
    }
  }

  private fun isNeverWritten(): Boolean = !directory.exists()

  private fun readUnlocked(): EngagementSessionState =
    try {
      val bytes = stateFile.readFully()
      EngagementSessionJson.stateFromJson(String(bytes, Charsets.UTF_8))
    } catch (_: FileNotFoundException) {
      // A missing file is an empty first-run store.
      EngagementSessionState.EMPTY
    } catch (error: Exception) {
      // Start fresh instead of crash-looping; the unreadable file is not deleted here.
      Log.w("LiveActivity", "Unreadable session state, starting empty", error)
      EngagementSessionState.EMPTY
    }

  private fun writeUnlocked(state: EngagementSessionState) {
    val stream = stateFile.startWrite()
    try {
      stream.write(EngagementSessionJson.stateToJson(state).toByteArray(Charsets.UTF_8))
      stateFile.finishWrite(stream)
    } catch (error: Exception) {
      // failWrite drops the partially written file, so the previously committed state stays
      // readable; the error still reaches the caller.
      stateFile.failWrite(stream)
      throw error
    }
  }

  /**
   * The monitor covers threads of this process, because an overlapping FileChannel lock taken
   * twice in one JVM throws instead of waiting; the file lock covers other processes. mkdirs runs
   * first since the lock file lives inside the directory.
   */
  private fun <T> withLock(action: () -> T): T =
    synchronized(PROCESS_MONITOR) {
      directory.mkdirs()
      RandomAccessFile(lockFile, "rw").use { file ->
        val lock = file.channel.lock()
        try {
          action()
        } finally {
          lock.release()
        }
      }
    }

  private companion object {
    val PROCESS_MONITOR = Any()
  }
}

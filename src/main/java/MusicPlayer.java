/*
 * Plays a single MIDI track through one shared static Player. play closes any earlier player,
 * builds a new prefetched one and starts it looping with loop count -1; resume restarts the
 * existing player with the saved loop count. The enabled flag gates both, and stop only halts a
 * started player without releasing it, so resume can start it again.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
   public static boolean enabled = true;
   private static Player currentPlayer;
   private static int savedLoopCount;
   private static int loopCount;
   private static String[] trackPaths = new String[]{"/sound/menu.mid"};
   private static String midiMimeType = "audio/midi";

   /**
    * Realizing and prefetching here lets start() begin with little delay; any exception is
    * swallowed, leaving the returned player null if creation itself failed.
    */
   private static Player createPlayer(String path, String mimeType) {
      Player player = null;
      InputStream stream = null;

      try {
         stream = path.getClass().getResourceAsStream(path);
         player = Manager.createPlayer(stream, mimeType);
         player.realize();
         player.prefetch();
      } catch (Exception e) {
      } finally {
         // The stream is closed whether or not the player could be made.
         try {
            stream.close();
         } catch (Exception e) {
         }
      }

      return player;
   }

   public static void play(int track, int loops) {
      if (enabled) {
         if (currentPlayer != null) {
            stop();
            if (currentPlayer != null) {
               currentPlayer.close();
               // Collection is requested after closing so the old player's memory can be reclaimed
               // before the next is created.
               System.gc();
            }
         }

         savedLoopCount = -1;
         currentPlayer = createPlayer(trackPaths[0], midiMimeType);
         loopCount = -1;
         startPlayback();
      }
   }

   /**
    * Stopping first matters because setLoopCount may not be called on a started player.
    */
   public static void resume() {
      if (enabled) {
         if (currentPlayer != null) {
            stop();
         }

         loopCount = savedLoopCount;
         startPlayback();
      }
   }

   public static void stop() {
      if (currentPlayer != null) {
         try {
            // Only a started player is stopped, and any exception is ignored, so calling stop with
            // nothing playing does nothing.
            if (currentPlayer.getState() == Player.STARTED) {
               currentPlayer.stop();
            }
         } catch (Exception e) {
         }
      }
   }

   public static void setEnabled(boolean on) {
      if (!on) {
         stop();
      } else {
         play(0, -1);
      }
   }

   private static void startPlayback() {
      if (currentPlayer != null) {
         try {
            // The loop count must be set before start(); -1 asks the player to loop indefinitely.
            currentPlayer.setLoopCount(loopCount);
            currentPlayer.start();
            VolumeControl control = (VolumeControl)currentPlayer.getControl("VolumeControl");
            if (control != null) {
               // VolumeControl levels run from 0 to 100, so this sets full volume.
               control.setLevel(100);
            }
         } catch (Exception e) {
         }

      }
   }
}

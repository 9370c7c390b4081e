/*
 * Defers a call that takes a target, a string argument and a long time: kind 0 plays audio on
 * AudioMgr, kind 1 resolves a movie stream after a delay, and kind 2 reports audio readiness to
 * NvEventQueueActivity.
 */
package app.core;

import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.jalnozo.devtech.NvEventQueueActivity;
import com.wellalin.online.core.audio.AudioMgr;
import com.wellalin.online.core.movie.MovieMgr;

public final class TaskRunnable implements Runnable {
   public final int kind;
   public final Object target;
   public final long time;
   public final Object argument;

   /**
    * Run casts by kind, so for kinds 0 to 2 the target must be AudioMgr, MovieMgr or
    * NvEventQueueActivity respectively, and argument must be a String.
    */
   public TaskRunnable(final Object target, final Object argument, final long time, final int kind) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
      this.time = time;
   }

   /**
    * Fixes kind 1, so a MovieMgr stream resolution is built without passing a kind.
    */
   public TaskRunnable(final MovieMgr target, final long time, final String argument) {
      this.kind = 1;
      this.target = target;
      this.time = time;
      this.argument = argument;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0: {
         long time = this.time;
         AudioMgr.playAtOn((AudioMgr)this.target, (String)this.argument, time);
         break;
      }
      case 1: {
         long time = this.time;
         String value = (String)this.argument;
         MovieMgr.resolveStreamAfterDelay((MovieMgr)this.target, time, value);
         break;
      }
      case 2: {
         long time = this.time;
         NvEventQueueActivity.callOnAudioReady((NvEventQueueActivity)this.target, (String)this.argument, time);
         break;
      }
      default: {
         long time = this.time;
         // not built: VideoRendererEventListener.EventDispatcher.j (a minified media3 lambda; media3 has no public member that reports a first rendered frame with a given time)
      }
      }

   }
}

package app.core;

import android.media.AudioRecord;
import android.widget.Toast;

import com.wellalin.online.voice.VoiceRecorder;

import java.util.Arrays;

/**
 * Runs one of the VoiceRecorder's jobs, chosen by kind: 0 the encoder loop, 1 the recording loop,
 * 2 the notice that the microphone permission is missing (posted to the main thread).
 */
public final class VoiceTaskRunnable implements Runnable {
   public final int kind;
   public final VoiceRecorder recorder;

   public VoiceTaskRunnable(final VoiceRecorder recorder, final int kind) {
      this.kind = kind;
      this.recorder = recorder;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         VoiceRecorder.runEncodeLoop(this.recorder);
         break;
      case 1: {
         VoiceRecorder r = this.recorder;
         // The record is read as it stands at start, so a microphone source switched before
         // StartCapture is the one heard. Each chunk is one native frame.
         AudioRecord record = r.audioRecord;
         byte[] buffer = new byte[r.bufferSizeBytes];
         while (r.recording) {
            int read = record.read(buffer, 0, buffer.length);
            // A full queue drops the chunk rather than holding up the microphone.
            if (read > 0) r.encodeQueue.offer(Arrays.copyOf(buffer, read));
         }
         break;
      }
      default:
         Toast.makeText(this.recorder.appContext, "Voice chat butuh izin mikrofon.", Toast.LENGTH_SHORT).show();
      }
   }
}

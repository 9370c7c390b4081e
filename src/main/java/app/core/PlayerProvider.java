package app.core;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

public final class PlayerProvider implements InstanceProvider {
   public final int kind;
   public final BandwidthMeter bandwidthMeter;

   public PlayerProvider(BandwidthMeter bandwidthMeter, int kind) {
      this.kind = kind;
      this.bandwidthMeter = bandwidthMeter;
   }

   @Override // app.core.InstanceProvider
   public final Object get() {
      switch (this.kind) {
         case 0:
            return ExoPlayer.Builder.t(this.bandwidthMeter);
         default:
            return ExoPlayer.Builder.i(this.bandwidthMeter);
      }
   }
}

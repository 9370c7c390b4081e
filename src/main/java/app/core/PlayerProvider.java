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
            // not built: ExoPlayer.Builder.t(BandwidthMeter) (a minified media3 lambda; no public member of the builder gives it)
         default:
            // not built: ExoPlayer.Builder.i(BandwidthMeter) (a minified media3 lambda; no public member of the builder gives it)
      }
      return null;
   }
}

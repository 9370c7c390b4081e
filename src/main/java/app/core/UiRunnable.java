/*
 * Posts a single UI or video-surface update with two integer arguments to a target chosen by kind.
 * The target object travels as an untyped payload, and run casts it to the type the kind expects.
 */
package app.core;

import android.view.View;

import com.wellalin.online.NativeGuiManager;
import com.wellalin.online.core.Samp;

import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;

public final class UiRunnable implements Runnable {

  public final int kind;
  public final int first;
  public final int second;

  /**
   * Holds the String, View, SurfaceTextureHelper or SurfaceViewRenderer that the matching kind
   * casts it to; a mismatched type throws ClassCastException in run.
   */
  public final Object payload;

  public UiRunnable(int x, int y, Object object, int kind) {
    this.kind = kind;
    this.first = x;
    this.second = y;
    this.payload = object;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        // Kind 0 passes first, second and the message text to NativeGuiManager in that order.
        String messageOne = (String) this.payload;
        NativeGuiManager.applyGuiUpdate(
        this.first, this.second, messageOne);
        break;

      case 1:
        View view = (View) this.payload;
        ((Samp.Companion) null).applyViewUpdate(view, this.first, this.second);
        break;

      case 2:
        // Kind 2 hands the helper with first and second to the static SurfaceTextureHelper.e.
        SurfaceTextureHelper helper = (SurfaceTextureHelper) this.payload;
        SurfaceTextureHelper.e(helper, this.first, this.second);
        break;

      case 3:
        // Kind 3 does the same for a renderer through the static SurfaceViewRenderer.a.
        SurfaceViewRenderer renderer = (SurfaceViewRenderer) this.payload;
        SurfaceViewRenderer.a(renderer, this.first, this.second);
        break;

      default:
        // not built: WindowAreaControllerImpl.RearDisplayPresentationSessionConsumer.a (a minified member of androidx.window)
    break;
  }
    }

  /**
   * This overload takes the payload first; trackHeight becomes first and trackWidth becomes
   * second, so run passes height before width.
   */
  public UiRunnable(Object render, int trackHeight, int trackWidth, int kind) {
    this.kind = kind;
    payload = render;
    this.first = trackHeight;
    this.second = trackWidth;
   }
  }

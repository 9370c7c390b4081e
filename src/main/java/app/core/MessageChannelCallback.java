/*
 * Binder-style callback interface for a message channel, reporting when the channel is ready and
 * delivering each posted string message.
 */
package app.core;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface MessageChannelCallback extends IInterface {
  /**
   * As with any IInterface method, remote failures surface as RemoteException.
   */
  public void onMessageChannelReady(ChannelCallback callback, Bundle extras)
      throws RemoteException;

  public void onPostMessage(ChannelCallback sender, String message, Bundle body)
      throws RemoteException;
}

/*
 * Binder stub that decodes incoming transactions for the sign-in callbacks interface by
 * transaction code. Codes 3, 4, 6, 7, 8 and 9 read their parcelable arguments and then call the
 * full-read check, and of these only code 8 forwards its result, to onSignInComplete. Code 5 and
 * any unknown code return false without writing a reply, while every handled code writes a
 * no-exception reply and returns true.
 */
package app.core;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends BinderStub implements SignInCallbacks {
  public SignInCallbacksStub() {
    // Descriptor the base stub is built with; it has to match the interface name the remote caller
    // uses.
    super("com.google.android.gms.signin.internal.ISignInCallbacks");
  }

  @Override
  public final boolean dispatchTransaction(int ordinal, Parcel parcel, Parcel parcel2) {
    switch (ordinal) {
      case 3:
        ConnectionResult connectionResult = (ConnectionResult) ParcelReader.readParcelable(parcel, ConnectionResult.CREATOR);
        AccountResultParcel accountResult = (AccountResultParcel) ParcelReader.readParcelable(parcel, AccountResultParcel.CREATOR);
        // Each case reads every argument even when the value goes unused, so the parcel is
        // consumed before the full-read check.
        ParcelReader.checkFullyRead(parcel);
        break;
      case 4:
        Status status = (Status) ParcelReader.readParcelable(parcel, Status.CREATOR);
        ParcelReader.checkFullyRead(parcel);
        break;
      case 5:
      default:
        return false;
      case 6:
        Status status3 = (Status) ParcelReader.readParcelable(parcel, Status.CREATOR);
        ParcelReader.checkFullyRead(parcel);
        break;
      case 7:
        Status status2 = (Status) ParcelReader.readParcelable(parcel, Status.CREATOR);
        GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) ParcelReader.readParcelable(parcel, GoogleSignInAccount.CREATOR);
        ParcelReader.checkFullyRead(parcel);
        break;
      case 8:
        StatusResultParcel signInResult = (StatusResultParcel) ParcelReader.readParcelable(parcel, StatusResultParcel.CREATOR);
        ParcelReader.checkFullyRead(parcel);
        onSignInComplete(signInResult);
        break;
      case 9:
        ConsentResponseParcel consentResponse = (ConsentResponseParcel) ParcelReader.readParcelable(parcel, ConsentResponseParcel.CREATOR);
        ParcelReader.checkFullyRead(parcel);
        break;
    }
    parcel2.writeNoException();
    return true;
  }
}

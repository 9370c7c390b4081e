/*
 * Saves a side sheet's state for view restoration: the parent saved state, followed by one int
 * copied from the behavior's h field.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetSavedState extends AbsSavedState {
    public static final Parcelable.Creator<SideSheetSavedState> CREATOR = new SavedStateCreator(4);
    public final int sheetState;

    public SideSheetSavedState(Parcelable parcelable, SideSheetBehavior sideSheetBehavior) {
        super(parcelable);
        this.sheetState = sideSheetBehavior.h;
    }

    @Override // androidx.customview.view.AbsSavedState, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // The int is written after the superclass data, and the Parcel constructor reads it after
        // super in the same order, so both must change together.
        parcel.writeInt(this.sheetState);
    }

    public SideSheetSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.sheetState = parcel.readInt();
    }
}

package app.core;

import android.app.AlertDialog;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.wellalin.online.launcher.api.models.BanInfo;

import id.sidecity.launcher.R;

/**
 * The launcher's refusal screens: the ban (reason, until when, ban id) and the failed device
 * check of a login. Also the writer of the safe-parcelable classes (read back by
 * {@link ParcelCreator}): each field is its id and size (one int, or the id with 0xFFFF and then
 * the size) followed by its value; an object is such a field of id 20293 around its fields. And
 * the argument checks of the library code.
 */
public final class ParcelWriter {
    private ParcelWriter() {}

    /** Writes a field header of id {@code id} for {@code size} bytes. */
    public static void writeHeader(Parcel parcel, int id, int size) {
        if (size >= 0xFFFF) {
            parcel.writeInt(id | 0xFFFF0000);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(id | (size << 16));
        }
    }

    /** Opens a field of id {@code id} whose size is written when it is closed; gives its start. */
    public static int beginHeader(Parcel parcel, int id) {
        parcel.writeInt(id | 0xFFFF0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Closes the field that began at {@code start}: writes its size. */
    public static void endHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static int beginObjectHeader(Parcel parcel, int id) {
        return beginHeader(parcel, id);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        endHeader(parcel, start);
    }

    /** Writes nothing for null. */
    public static void writeString(Parcel parcel, int id, String value) {
        if (value == null) return;
        int start = beginHeader(parcel, id);
        parcel.writeString(value);
        endHeader(parcel, start);
    }

    /** Writes nothing for null. */
    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        if (value == null) return;
        int start = beginHeader(parcel, id);
        value.writeToParcel(parcel, flags);
        endHeader(parcel, start);
    }

    /** Writes nothing for null. */
    public static void writeByteArray(Parcel parcel, int id, byte[] value) {
        if (value == null) return;
        int start = beginHeader(parcel, id);
        parcel.writeByteArray(value);
        endHeader(parcel, start);
    }

    /** A dispatcher's parallelism must be at least 1. */
    public static void checkParallelism(int parallelism) {
        if (parallelism < 1) {
            throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
        }
    }

    /** {@code start..end} must be a range within {@code 0..size}. */
    public static void checkPositionIndexes(int start, int end, int size) {
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException("start " + start + ", end " + end + ", size " + size);
        }
    }

    public static void showBanScreen(Fragment fragment, BanInfo ban) {
        if (fragment.getActivity() == null) return;
        String until = ban.until != null ? ban.until : fragment.getString(R.string.launcher_ban_permanent);
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.launcher_ban_title)
                .setMessage(fragment.getString(R.string.launcher_ban_message,
                        ban.reason != null ? ban.reason : "-", until, ban.banId != null ? ban.banId : "-"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void notifyLoginFailure(LoginFragment fragment, String detail) {
        if (fragment.getActivity() == null) return;
        String message = fragment.getString(R.string.launcher_integrity_blocked);
        new AlertDialog.Builder(fragment.getActivity())
                .setMessage(detail == null ? message : message + "\n" + detail)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

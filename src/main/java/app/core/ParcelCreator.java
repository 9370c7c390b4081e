/*
 * Decodes one object field by field into a values array indexed by field id minus one, then passes
 * that array to the constructor of the class that the kind selects. The kind's type string decides
 * how each field is read. After each field the position is reset from its header, so an unknown
 * field or a reader that takes too little never shifts the next field.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;

/**
 * Creator of the safe-parcelable classes, chosen by kind (5 AccountCredential, 9 IntentParcelable,
 * 17 ActivityRecord, 18 HmacSecretExtension, 21 StatusResultParcel, 22 AccountResultParcel, 23
 * ConsentResponseParcel). It reads what {@link ParcelWriter} wrote: an object header of id 20293
 * with its length, then each field as its id and size followed by its value; fields it does not
 * know are skipped.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    /** Field types by id (from 1): S string, I int, B bytes, U Uri, N Intent, C ConnectionResult, - skipped. */
    private String fieldTypes() {
        switch (kind) {
            case 5: return "SSSSUSSS-";
            case 9: return "N";
            case 17: return "ISN";
            case 18: return "BBBI";
            case 21: return "IC";
            case 22:
            // These kinds read no fields: every field is skipped and a fresh object is returned.
            case 23: return "";
            default: throw new IllegalArgumentException("No parcel reader for kind " + kind);
        }
    }

    private static int readSize(Parcel parcel, int header) {
        // The high 16 bits hold the size, and all ones there means the size follows as its own
        // int. For example, header 0x00080002 is field 2 of 8 bytes, while 0xFFFF0002 takes the
        // next int as the size.
        return (header & 0xFFFF0000) == 0xFFFF0000 ? parcel.readInt() : header >>> 16;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        String types = fieldTypes();
        int header = parcel.readInt();
        if ((header & 0xFFFF) != 20293) {
            throw new BadParcelableException("Expected object header, got " + Integer.toHexString(header));
        }
        // The end is measured from just after the size, so the loop stops at this object's
        // boundary even when the parcel holds more data.
        int end = readSize(parcel, header) + parcel.dataPosition();
        Object[] values = new Object[types.length()];
        while (parcel.dataPosition() < end) {
            int field = parcel.readInt();
            int size = readSize(parcel, field);
            int start = parcel.dataPosition();
            int index = (field & 0xFFFF) - 1;
            // Ids outside the type string, including id 0, fall to '-' and are skipped, so an
            // unknown field never indexes past the array.
            switch (index >= 0 && index < types.length() ? types.charAt(index) : '-') {
                case 'S': values[index] = parcel.readString(); break;
                case 'I': values[index] = parcel.readInt(); break;
                case 'B': values[index] = new ByteBlob(parcel.createByteArray()); break;
                case 'U': values[index] = Uri.CREATOR.createFromParcel(parcel); break;
                case 'N': values[index] = Intent.CREATOR.createFromParcel(parcel); break;
                case 'C': values[index] = ConnectionResult.CREATOR.createFromParcel(parcel); break;
                default: break;
            }
            // Jumping to start plus the declared size keeps the stream aligned however much the
            // reader consumed.
            parcel.setDataPosition(start + size);
        }
        // This sets the position to exactly the object's end for the caller, even if the last
        // field ran past it.
        parcel.setDataPosition(end);
        switch (kind) {
            case 5:
                return new AccountCredential((String) values[0], (String) values[1], (String) values[2],
                        (String) values[3], (Uri) values[4], (String) values[5], (String) values[6],
                        (String) values[7], null);
            case 9:
                return new IntentParcelable((Intent) values[0]);
            case 17:
                // An absent int field stays null in the array and is read as 0, because unboxing
                // null would throw.
                return new ActivityRecord(values[0] == null ? 0 : (Integer) values[0], (String) values[1],
                        (Intent) values[2]);
            case 21:
                return new StatusResultParcel(values[0] == null ? 0 : (Integer) values[0], (ConnectionResult) values[1], null);
            case 22:
                return new AccountResultParcel();
            case 23:
                return new ConsentResponseParcel();
            default:
                // Kind 18 reaches this branch; any other unknown kind has already thrown in
                // fieldTypes.
                return new HmacSecretExtension((ByteBlob) values[0], (ByteBlob) values[1], (ByteBlob) values[2],
                        values[3] == null ? 0 : (Integer) values[3]);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 5: return new AccountCredential[size];
            case 9: return new IntentParcelable[size];
            case 17: return new ActivityRecord[size];
            case 18: return new HmacSecretExtension[size];
            case 21: return new StatusResultParcel[size];
            case 22: return new AccountResultParcel[size];
            case 23: return new ConsentResponseParcel[size];
            // Unknown kinds still get an array here, typed as plain Parcelable.
            default: return new Parcelable[size];
        }
    }
}

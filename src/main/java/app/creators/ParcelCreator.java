/*
 * One creator class serves all seven object kinds, choosing the field layout and the constructor
 * by kind. createFromParcel reads the object header to find the end, then reads each field header
 * and stores the value in values by field number. It then jumps to the field's end, however much
 * was read.
 */
package app.creators;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import app.account.AccountInfo;
import app.account.CredentialsInfo;
import app.binder.ParcelReader;
import app.common.ConnectionInfo;
import app.signin.AccountResult;
import app.signin.CredentialResult;
import app.signin.SignInRequest;
import app.signin.SignInResponse;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Reads the numbered-field objects: 18 SignInResponse, 19 SignInRequest, 20 AccountResult,
 * 21 CredentialResult, 22 ConnectionInfo, 23 AccountInfo, 24 CredentialsInfo. Unknown fields are
 * skipped; missing ones stay 0 or null.
 */
public final class ParcelCreator implements Parcelable.Creator {
    /**
     * Array element classes indexed by kind minus 18, so kind must lie between 18 and 24.
     */
    private static final Class[] TYPES = {SignInResponse.class, SignInRequest.class, AccountResult.class,
            CredentialResult.class, ConnectionInfo.class, AccountInfo.class, CredentialsInfo.class};
    // Field types from number 1 on: I int, S string, L list, P parcelable.
    private static final String[] LAYOUTS = {"IIP", "LS", "IP", "IPP", "IS", "SS", "SS"};

    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        // Example: kind 21 picks "IPP", so field 1 is an int and fields 2 and 3 are parcelables.
        String layout = LAYOUTS[this.kind - 18];
        // The extra slot lets a field number index values directly; slot 0 stays unused.
        Object[] values = new Object[layout.length() + 1];
        int end = ParcelReader.readObjectHeader(in);
        while (in.dataPosition() < end) {
            int header = in.readInt();
            int id = header & 0xFFFF;
            int size = ParcelReader.readSize(in, header);
            int next = in.dataPosition() + size;
            if (id >= 1 && id <= layout.length()) {
                switch (layout.charAt(id - 1)) {
                    case 'I':
                        values[id] = in.readInt();
                        break;
                    case 'S':
                        values[id] = in.readString();
                        break;
                    case 'L':
                        values[id] = in.readArrayList(ParcelCreator.class.getClassLoader());
                        break;
                    default:
                        // P fields are read directly by the nested creator, with no presence int
                        // before them.
                        values[id] = creator(id).createFromParcel(in);
                }
            }
            // Jumping to next skips unread fields and any trailing bytes, so the following header
            // is read at its real start.
            in.setDataPosition(next);
        }
        // A last field whose size runs past end leaves the position beyond end, and that case is
        // rejected here.
        if (in.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
        switch (this.kind) {
            case 18:
                return new SignInResponse(number(values[1]), number(values[2]), (Intent) values[3]);
            case 19:
                // Layout LS puts the list in field 1 and the string in field 2, so the arguments
                // are taken in reverse field order.
                return new SignInRequest((String) values[2], (ArrayList) values[1]);
            case 20:
                return new AccountResult(number(values[1]), (AccountInfo) values[2]);
            case 21:
                return new CredentialResult(number(values[1]), (ConnectionInfo) values[2],
                        (CredentialsInfo) values[3]);
            case 22:
                return new ConnectionInfo(number(values[1]), (String) values[2]);
            case 23:
                return new AccountInfo((String) values[1], (String) values[2]);
            default:
                return new CredentialsInfo((String) values[1], (String) values[2]);
        }
    }

    @Override
    public Object[] newArray(int size) {
        return (Object[]) Array.newInstance(TYPES[this.kind - 18], size);
    }

    private Parcelable.Creator creator(int id) {
        switch (this.kind) {
            case 18:
                return Intent.CREATOR;
            case 20:
                return AccountInfo.CREATOR;
            default:
                // Only kinds 18, 20 and 21 have P fields, so the default serves kind 21: field 2
                // is a ConnectionInfo and field 3 a CredentialsInfo.
                return id == 2 ? ConnectionInfo.CREATOR : CredentialsInfo.CREATOR;
        }
    }

    private static int number(Object value) {
        return value == null ? 0 : (Integer) value;
    }
}

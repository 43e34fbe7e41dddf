package com.google.android.gms.internal.ads;

import app.dialog.ColorListener;
import app.dialog.ColorPickerDialog;

/**
 * The colour wheel's listener: hands the picked colour to the dialog's listener and closes the
 * dialog.
 */
public final class gm1 implements ColorListener {
    public final ColorPickerDialog dialog;

    public gm1(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onColorPicked(int color) {
        dialog.listener.onColorPicked(color);
        dialog.dismiss();
    }
}

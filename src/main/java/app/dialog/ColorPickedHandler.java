/*
 * Forwards the wheel's picked colour to dialog.listener first and dismisses the dialog afterwards.
 * dialog.listener must be set before a colour is picked.
 */
package app.dialog;

/**
 * The colour wheel's listener: hands the picked colour to the dialog's listener and closes the
 * dialog.
 */
public final class ColorPickedHandler implements ColorListener {
    public final ColorPickerDialog dialog;

    public ColorPickedHandler(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onColorPicked(int color) {
        dialog.listener.onColorPicked(color);
        dialog.dismiss();
    }
}

/*
 * Builds widgets shared across the UI. One is a three-cell table row holding an index label, a
 * single-line editor and a checkbox, whose cell positions are published as offset constants. The
 * others are AlertDialogs that a back press cannot close and that run optional callbacks after the
 * positive or negative button closes the dialog. The dialog icon and button labels are chosen from
 * the style and option codes declared alongside.
 */
package com.soltedor.dice.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.text.method.SingleLineTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltedor.dice.common.R;

/**
 * Factory for Android widgets.
 */
public final class WidgetFactory {
    /**
     * Padding in pixels, applied to every side of each cell in createIndexedTextRow.
     */
    public static final int RowPadding = 3;

    /**
     * Style codes for createMessageDialog. Only WARNING_STYLE and ERROR_STYLE change the result,
     * by adding the alert icon.
     */
    public static final int DEFAULT_STYLE = 0;
    public static final int INFORMATION_STYLE = 1;
    public static final int WARNING_STYLE = 2;
    public static final int ERROR_STYLE = 3;

    // TR: index, edit text, check box
    public static final int INDEX_LABEL_OFFSET = 0;
    /**
     * Child indexes in rows from createIndexedTextRow, matching its addView order: label 0, editor
     * 1, checkbox 2. For example, getChildAt(EDIT_TEXT_OFFSET) returns a row's editor.
     */
    public static final int EDIT_TEXT_OFFSET = INDEX_LABEL_OFFSET+1;
    public static final int CHECKBOX_OFFSET = EDIT_TEXT_OFFSET+1;

    /**
     * Makes a row that shows rowIndex as text (3 becomes "3"), then the given text in an editor,
     * then an unchecked box. The editor gets the WidthFill_HeightWrap params, and the label and
     * box get WidthWrap_HeightWrap.
     */
    public static TableRow
    createIndexedTextRow(int rowIndex, String text, Context context)
    {
        TableRow result = new TableRow(context);

        // Index label
        TextView label = new TextView(context);
        label.setText(Integer.toString(rowIndex));
        label.setPadding(RowPadding, RowPadding, RowPadding, RowPadding);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(label);

        // Editable text
        EditText input = new EditText(context);
        input.setText(text);
        // Displays any line breaks in the text as spaces, so the editor shows a single line.
        input.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        input.setPadding(RowPadding, RowPadding, RowPadding, RowPadding);
        LayoutUtils.Layout.WidthFill_HeightWrap.applyTableRowParams(input);

        // Check.
        CheckBox check = new CheckBox(context);
        check.setChecked(false);
        check.setPadding(RowPadding, RowPadding, RowPadding, RowPadding);
        LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(check);

        // This order fixes the child indexes named by the offset constants, so reordering these
        // calls means changing the constants too.
        result.addView(label);
        result.addView(input);
        result.addView(check);
        return result;
    }

    ///////////////////////////
    // OK and Cancel dialogs
    //
    public static final int OK_OPTIONS = 0;
    /**
     * Button option codes: OK_OPTIONS gives only a positive button, OK_CANCEL_OPTIONS gives OK and
     * Cancel, and YES_NO_OPTIONS gives Yes and No.
     */
    public static final int OK_CANCEL_OPTIONS = 1;
    public static final int YES_NO_OPTIONS = 2;

    /**
     * Returns the built dialog without showing it, so the caller must call show().
     */
    public static AlertDialog
    createMessageDialog(
            final String title,
            final String message,
            final Context context,
            final int infoStyle,
            final int buttonOptions,
            final Runnable okRunnable,
            final Runnable cancelRunnable)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A value of -1 means no icon. Only the error and warning styles replace it, so any other
        // value, including an unknown code, leaves the dialog without an icon.
        int iconResID = -1;

        switch (infoStyle) {
            case ERROR_STYLE: case WARNING_STYLE:
                iconResID = android.R.drawable.ic_dialog_alert;
                break;
            case DEFAULT_STYLE: case INFORMATION_STYLE:
        }

        if (iconResID > 0) {
            builder.setIcon(iconResID);
        }

        builder.setTitle(title);
        builder.setMessage(message);
        // A back press cannot close the dialog, so it only closes through a button, and each
        // button then runs its callback if one is given.
        builder.setCancelable(false);

        // YES_NO_OPTIONS labels the button Yes, and every other value labels it OK. An unknown
        // option code therefore shows OK and Cancel, since only OK_OPTIONS drops the negative
        // button.
        String okBtnTitle = (buttonOptions == YES_NO_OPTIONS? context.getString(R.string.yes_L) : context.getString(R.string.ok_L));

        builder.setPositiveButton(okBtnTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog closes first, then okRunnable runs if given; with null, the button
                // only closes the dialog.
                dialog.dismiss();
                if (okRunnable != null) {
                    okRunnable.run();
                }
            }
        });

        if (buttonOptions != OK_OPTIONS) {
            String noBtnTitle = (buttonOptions == YES_NO_OPTIONS? context.getString(R.string.no_L) : context.getString(R.string.cancel_L));
            builder.setNegativeButton(noBtnTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // cancel() is used rather than dismiss(), so any cancel listener set on the
                    // dialog also fires before cancelRunnable runs.
                    dialog.cancel();
                    if (cancelRunnable != null) {
                        cancelRunnable.run();
                    }
                }
            });
        }

        return builder.create();
    }

    /**
     * The no-argument DigitsKeyListener accepts only the digits 0 to 9, with no sign or decimal
     * point. The same editor is returned, so the call can be nested as an argument to
     * createTextInputDialog.
     */
    public static EditText asDigitEditor(EditText input) {
        input.setKeyListener(new DigitsKeyListener());
        return input;
    }

    /**
     * Uses message as the title and embeds the caller's editor. The runnables take no arguments,
     * so the entered text is read from the same input that was passed in. The buttons are always
     * OK and Cancel, unlike the option codes of createMessageDialog.
     */
    public static AlertDialog createTextInputDialog(final String message,
                                                    EditText input,
                                                    final Context context,
                                                    final Runnable okRunnable,
                                                    final Runnable cancelRunnable) {
        final AlertDialog.Builder inputAlert =
                new AlertDialog.Builder(context);

        inputAlert.setTitle(message);
        inputAlert.setView(input);
        inputAlert.setCancelable(false);

        inputAlert.setPositiveButton(context.getString(R.string.ok_L),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                        if (okRunnable != null) {
                            okRunnable.run();
                        }
                    }
                    }
        ).setNegativeButton(context.getString(R.string.cancel_L),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // As in createMessageDialog, cancel() fires any cancel listener before
                        // cancelRunnable runs.
                        dialog.cancel();
                        if (cancelRunnable != null) {
                            cancelRunnable.run();
                        }
                        }
                }
        );
        return inputAlert.create();
    }
}

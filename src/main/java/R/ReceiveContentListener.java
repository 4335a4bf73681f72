/*
 * Writes each clip item delivered to a TextView into its editable text. Content from the input
 * method is handed back unconsumed. onReceiveContent chooses plain or styled text per item and
 * threads a didFirst flag through processTextItem, so the first item replaces the selection and
 * later ones are appended after a newline.
 */
package R;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * Inserts the text of received clip items into a {@link android.widget.TextView},
 * replacing the current selection with the first item.
 */
public final class ReceiveContentListener implements OnReceiveContentListener {
    public final ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
        final boolean isLoggable = Log.isLoggable("ReceiveContent", 3);

        if (isLoggable) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        if (payload.getSource() == ContentInfoCompat.SOURCE_INPUT_METHOD) {
            // Left unconsumed.
            return payload;
        }
        ClipData clip = payload.getClip();
        int flags = payload.getFlags();
        TextView view1 = (TextView) view;
        Editable editable = (Editable) view1.getText();
        Context context = view1.getContext();
        boolean didFirst = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            // Flag bit 1 is ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT. When it is set, spanned
            // text is flattened with toString so styling is dropped; otherwise the item's styled
            // text is kept.
            if ((flags & 1) != 0) {
                CharSequence text = item.coerceToText(context);
                text = (text instanceof Spanned) ? text.toString() : text;
                didFirst = processTextItem(editable, text, didFirst);
            } else {
                didFirst = processTextItem(editable, item.coerceToStyledText(context), didFirst);
            }
        }
        // Returning null tells the caller that the whole payload was consumed.
        return null;
    }

    /**
     * Returns the updated didFirst flag. A null text is skipped and leaves the flag unchanged, so
     * a null first item lets the next non-null item do the replacing.
     */
    private static boolean processTextItem(
            Editable editable, CharSequence text, boolean didFirst) {
        if (text != null) {
            if (didFirst) {
                // Later items go at the current selection end, each preceded by a newline.
                editable.insert(Selection.getSelectionEnd(editable), "\n");
                editable.insert(Selection.getSelectionEnd(editable), text);
            } else {
                didFirst = true;
                int selStart = Selection.getSelectionStart(editable);
                int selEnd = Selection.getSelectionEnd(editable);
                // An unset selection is reported as -1, so both ends are clamped to 0.
                final int start = Math.max(0, Math.min(selStart, selEnd));
                final int end = Math.max(0, Math.max(selStart, selEnd));
                Selection.setSelection(editable, end);
                editable.replace(start, end, text);
            }
        }
        return didFirst;
    }
}

/*
 * Shows an HTML-formatted credit toast on the given context, reached through a chain Start,
 * Start2, Start3 that only forwards the context. Four long toasts are queued: one built inline
 * with a red underlined line, then three sharing one parsed Spanned with a green line.
 */
package Welnedex.custom;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

public class Message {

    public static void WelnedexCustomMessage(Context context) {

        Toast.makeText(context, Html.fromHtml("<b>Modded by: <font color=#DC143C>ExampleModder</font></b><br/><br/><font color=#FF0000><u>ENJOY</u></font>"), Toast.LENGTH_LONG).show();

        String messageHtml = "<b>Modded by: <font color=#DC143C>ExampleModder</font></b><br/><br/><font color=#BEE84E><u>ENJOY</u></font>";

        // Parsing once here lets the three toasts below reuse the same Spanned.
        Spanned toastMessage = Html.fromHtml(messageHtml);
        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();

    }

    public static void Start(Context context) {
        Start2(context);
    }

    public static void Start2(Context context) {
        Start3(context);
    }

    public static void Start3(Context context) {
        WelnedexCustomMessage(context);
    }
}

/*
 * Shows native alert dialogs for page script and reports the pressed button by posting the
 * matching JavaScript callback on the main-thread bus. The builder is set up on the calling thread
 * and shown on the main looper. The message is rendered from HTML, with its links made clickable.
 */
package com.ixlazo.javascript;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.ixlazo.n38287.event.BusProvider;
import com.ixlazo.n38287.event.MainThreadBus;
import com.ixlazo.n38287.event.WebViewLoadEvent;
import com.squareup.otto.Bus;

public class Dialog {

    public static final String JS_INTERFACE_NAME = "seDialog";

    private final Bus bus = new MainThreadBus(BusProvider.getInstance());

    private final Handler handler = new Handler(Looper.getMainLooper());
    
    private final Context mContext;

    public Dialog(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void show(
        String title, String message, final String[] callbacks, final String[] buttonLabels) {
        // buttonLabels and callbacks are read in parallel by index, and one or two labels are
        // expected.
        int numOfButtons = buttonLabels.length;

        if (numOfButtons > 2) {
            Log.e(JS_INTERFACE_NAME, "Unsupported number of buttons");
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(Html.fromHtml(message));
        }

        // The last label becomes the positive button and, with two labels, the first becomes the
        // negative. For example, ["Cancel", "OK"] makes OK positive with callbacks[1], and Cancel
        // negative with callbacks[0].
        final int positiveBtnIndex = numOfButtons - 1;
        builder.setPositiveButton(buttonLabels[positiveBtnIndex], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only button clicks post a callback, so a dialog dismissed another way, such as
                // with back, reports nothing.
                bus.post(WebViewLoadEvent.asJsFunction(callbacks[positiveBtnIndex]));
            }
        });

        if (numOfButtons > 1) {
            builder.setNegativeButton(buttonLabels[0], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    bus.post(WebViewLoadEvent.asJsFunction(callbacks[0]));
                }
            });
        }

        // The bridge calls from its own thread, so the dialog is shown on the UI thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // enable clickable links or do nothing if none found
                AlertDialog alert = builder.show();
                // Looked up after show, because the dialog's views exist only once it has been
                // created.
                TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                if (messageText != null) {
                    messageText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });
    }

}

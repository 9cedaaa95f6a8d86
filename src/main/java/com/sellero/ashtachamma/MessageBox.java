/*
 * Shows one modal message dialog at a time, built from the message_box layout, with up to three
 * footer buttons. Callers first set button texts, cancelability, auto-cancel and a cancel listener
 * through the static setters, then call a Show overload. Show reads those values, replaces any
 * current dialog, and wires each button to cancel the dialog, restore the default texts and flags,
 * and run that button's callback. With auto-cancel on, the buttons are hidden and a timer on the
 * calling thread closes the dialog and runs the positive callback. All of this state is static and
 * shared by every caller.
 */
package com.sellero.ashtachamma;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class MessageBox {
    /**
     * Values for buttonConfig, matched by the three-argument ResetFooter: OK alone, OK and Cancel,
     * Yes and No, Retry and Cancel, or CUSTOM, which labels the buttons with the texts given to
     * the setters.
     */
    public static final int MESSAGE_BOX_BUTTON_OK = 0;
    public static final int MESSAGE_BOX_BUTTON_OK_CANCEL = 1;
    public static final int MESSAGE_BOX_BUTTON_YES_NO = 2;
    public static final int MESSAGE_BOX_BUTTON_RETRY_CANCEL = 3;
    public static final int MESSAGE_BOX_BUTTON_CUSTOM = 4;
    private static final int SCAN_DELAY_THRESHOLD_MS = 100;
    /**
     * The only dialog this class tracks. Each Show dismisses the previous one and then replaces
     * it. Every listener reads this field when it runs, not the dialog it was created for, so it
     * acts on whichever dialog is current at that moment; an auto-cancel timer does nothing once
     * its dialog has been replaced.
     */
    private static Dialog dialog;
    /**
     * Shared cancel listener, forwarded to from every dialog's cancel handler. Unlike the button
     * texts it is not cleared when a dialog closes, so it stays in force for later dialogs until
     * it is replaced or set to null.
     */
    private static DialogInterface.OnCancelListener onCancelListener;


    /**
     * Texts for CUSTOM buttons; positiveText also labels the single button of the overloads
     * without buttonConfig. In CUSTOM mode a null or blank text hides its button.
     */
    private static String positiveText;
    private static String negativeText;
    private static String extraText;
    /**
     * When true, all buttons are hidden and a timer closes the dialog; put back to false when a
     * dialog closes.
     */
    private static boolean auto_cancel;
    /**
     * Auto-cancel delay in milliseconds. Values under 1000 are raised to 1000 when the timer is
     * posted. This value is not put back on close, so the last value set carries over to later
     * dialogs.
     */
    private static int auto_cancel_delay;
    /**
     * Passed to Dialog.setCancelable. When true, the user can cancel with the back key, which runs
     * the shared cancel handler but no button callback.
     */
    private static boolean is_cancelable;

    private static String keySeries = "";
    private static long lastKeyRecordedAt;

    // Button texts and flags are put back to these defaults whenever a dialog closes
    static {
        dialog = null;
        onCancelListener = null;
        positiveText = "OK";
        negativeText = "Cancel";
        extraText = "Abort";
        auto_cancel = false;
        auto_cancel_delay = 1000;
        is_cancelable = false;
        keySeries = "";
    }

    /**
     * Closes the current dialog without firing its cancel listener, so the default texts and flags
     * are not restored and any setter values meant for the next Show survive. Every Show overload
     * calls this before building its new dialog. Any error during dismissal is ignored.
     */
    public static void dismiss() {
        try {
            if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                dialog.dismiss();
            }
        } catch (Throwable err) {
        }
    }

    /**
     * Stays set across dialogs; pass null to stop forwarding cancel events.
     */
    public static final void SetOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        MessageBox.onCancelListener = onCancelListener;
    }

    /**
     * Takes effect at the next Show and is put back to OK once that dialog closes by button,
     * cancel or timer.
     */
    public static final void SetPositiveButtonText(String text) {
        positiveText = text;
    }

    public static final void SetNegativeButtonText(String text) {
        negativeText = text;
    }

    public static final void SetExtraButtonText(String text) {
        extraText = text;
    }

    /**
     * Applies to the next Show only, since closing that dialog resets it to false.
     */
    public static final void SetCancelable(boolean cancelable) {
        is_cancelable = cancelable;
    }

    /**
     * timeout is in milliseconds and floored at 1000 when the timer is posted: 2500 waits 2.5 s,
     * while 300 waits 1 s. The flag is reset when the dialog closes, but the timeout is not.
     */
    public static final void SetAutoCancel(boolean auto_cancel, int timeout) {
        MessageBox.auto_cancel = auto_cancel;
        auto_cancel_delay = timeout;
    }

    /**
     * Shows an HTML-formatted message with a single button labelled positiveText. Nothing is shown
     * if the activity is null, finishing or, on API 17 and later, destroyed.
     */
    public static final void Show(Activity context, String message, String title, final Runnable positiveCallback) {
        // Activity.isDestroyed exists only from API 17, so the version test must come before it in
        // the condition.
        if (context == null || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && context.isDestroyed()) || context.isFinishing()) {
            return;
        }

        // The view is inflated and its footer set up before dismiss(). That call does not reset
        // state, so the setter values read here are still the caller's.
        View view = View.inflate(context, R.layout.message_box, null);
        ResetFooter(context, view);

        dismiss();
        // The tracked field switches to the new dialog only after the old one is dismissed.
        dialog = new Dialog(context);
        // Must be requested before setContentView, or the window feature request throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A null or empty title hides the whole title row; the title view still has its size set
        // below.
        if (title == null || title.equals("")) {
            view.findViewById(R.id.titleRL).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(title);
        }

        // Title and message both use 80% of the shared default size; a default of 20 gives 16.
        float baseTextSize = DynamicUIHandler.GetDefaultTextSize(context) * 0.8F;

        ((TextView) view.findViewById(R.id.message)).setText(Html.fromHtml(message));
        ((TextView) view.findViewById(R.id.title)).setTextSize(baseTextSize);
        ((TextView) view.findViewById(R.id.message)).setTextSize(baseTextSize);
        dialog.setContentView(view);
        // Cancelability is read now, before the close of this dialog resets it to false.
        dialog.setCancelable(is_cancelable);

        // If showing throws, the method returns before any listener is attached, and the setter
        // values are left in place for the next Show.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!context.isDestroyed()) {
                    dialog.show();
                }
            } else {
                dialog.show();
            }
        } catch (Throwable err) {
            return;
        }

        // The holder is sized to 80% of the display width after show, through its existing layout
        // params; 1080 px gives 864 px.
        Display display = context.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        LayoutParams layoutParams = view.findViewById(R.id.message_box_holder).getLayoutParams();
        layoutParams.width = (int) ((80.0 / 100.0) * width);

        // Positive button: cancel the dialog, which also fires the cancel handler below, restore
        // the defaults, then run the callback. Defaults are restored first, so a callback that
        // calls the setters and then Show builds its dialog with the new values.
        view.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Errors from cancel are swallowed so that the reset and the callback still
                    // run.
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Throwable e) {

                }
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (positiveCallback != null) {
                    positiveCallback.run();
                }
            }
        });

        // Runs for every cancel: button presses and the timer call cancel(), and so does a user
        // cancel when the dialog is cancelable. It restores defaults and forwards to the shared
        // listener, never to a button callback; dismiss() does not reach it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });

        // auto_cancel is read after show. With all buttons hidden, the dialog ends by the timer,
        // by dismiss(), or by the user if it is cancelable.
        if (auto_cancel) {
            view.findViewById(R.id.btnPositive).setVisibility(View.GONE);
            view.findViewById(R.id.btnNegative).setVisibility(View.GONE);
            view.findViewById(R.id.btnExtra).setVisibility(View.GONE);
            // Captured so the timer can tell whether the dialog it was posted for is still the
            // current one.
            final Dialog shownDialog = dialog;
            // The Handler binds to the calling thread's Looper, so Show must run on a thread that
            // has one. The delay is at least 1000 ms: 400 becomes 1000, and 2500 stays 2500.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // A later Show replaced this dialog, so the timer leaves the new one alone.
                    if (dialog != shownDialog)
                        return;
                    try {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    } catch (Throwable e) {
                    }
                    // The timer restores defaults itself as well as through the cancel handler,
                    // because cancel() is skipped when the dialog is no longer showing.
                    MessageBox.positiveText = "OK";
                    MessageBox.negativeText = "Cancel";
                    MessageBox.extraText = "Abort";
                    MessageBox.is_cancelable = false;
                    MessageBox.auto_cancel = false;
                    // Expiry counts as acceptance and runs the positive callback. Nothing here
                    // checks whether the dialog was already closed by dismiss().
                    if (positiveCallback != null) {
                        positiveCallback.run();
                    }
                }
            }, auto_cancel_delay > 1000 ? auto_cancel_delay : 1000);
        }
    }

    /**
     * Takes already-styled text, set on the message view as it is. The buttons are chosen by
     * buttonConfig, with callbacks for the positive and negative buttons.
     */
    public static final void Show(Activity context, Spanned message, String title, int buttonConfig, final Runnable positiveCallback, final Runnable negativeCallback) {
        if (context == null || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && context.isDestroyed()) || context.isFinishing()) {
            return;
        }

        View view = View.inflate(context, R.layout.message_box, null);
        // buttonConfig sets the button texts and visibility. The setter texts are used only for
        // MESSAGE_BOX_BUTTON_CUSTOM.
        ResetFooter(context, view, buttonConfig);

        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (title == null || title.equals("")) {
            view.findViewById(R.id.titleRL).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(title);
        }

        float baseTextSize = DynamicUIHandler.GetDefaultTextSize(context) * 0.8F;

        ((TextView) view.findViewById(R.id.message)).setText(message);
        ((TextView) view.findViewById(R.id.title)).setTextSize(baseTextSize);
        ((TextView) view.findViewById(R.id.message)).setTextSize(baseTextSize);
        dialog.setContentView(view);
        // Read before show, so a cancelable flag set by the caller applies to this dialog.
        dialog.setCancelable(is_cancelable);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!context.isDestroyed()) {
                    dialog.show();
                }
            } else {
                dialog.show();
            }
        } catch (Throwable err) {
            // A failed show returns here, before any listener or timer is set up.
            return;
        }

        Display display = context.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        LayoutParams layoutParams = view.findViewById(R.id.message_box_holder).getLayoutParams();
        // 80% of the display width, applied after the dialog is shown.
        layoutParams.width = (int) ((80.0 / 100.0) * width);

        // Closes, restores the defaults, then runs positiveCallback if it is non-null.
        view.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Throwable e) {
                }
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (positiveCallback != null) {
                    positiveCallback.run();
                }
            }
        });

        // Shared by every close path of this dialog; the button callbacks run separately from
        // their own click handlers.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });

        // The negative button mirrors the positive one but runs negativeCallback. It is wired even
        // when buttonConfig has hidden it.
        view.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Throwable e) {
                }
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (negativeCallback != null) {
                    negativeCallback.run();
                }
            }
        });

        // This overload takes no callback for the extra button, so it stays hidden.
        view.findViewById(R.id.btnExtra).setVisibility(View.GONE);

        // Auto-cancel overrides buttonConfig and hides every button; when the delay expires,
        // positiveCallback runs, never negativeCallback.
        if (auto_cancel) {
            view.findViewById(R.id.btnPositive).setVisibility(View.GONE);
            view.findViewById(R.id.btnNegative).setVisibility(View.GONE);
            view.findViewById(R.id.btnExtra).setVisibility(View.GONE);

            // Lets the timer skip its work if another Show has replaced this dialog in the
            // meantime.
            final Dialog shownDialog = dialog;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (dialog != shownDialog)
                        return;
                    try {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    } catch (Throwable e) {
                    }
                    MessageBox.positiveText = "OK";
                    MessageBox.negativeText = "Cancel";
                    MessageBox.extraText = "Abort";
                    MessageBox.is_cancelable = false;
                    MessageBox.auto_cancel = false;
                    if (positiveCallback != null) {
                        positiveCallback.run();
                    }
                }
            }, auto_cancel_delay > 1000 ? auto_cancel_delay : 1000);
        }
    }

    /**
     * Same as the Spanned variant, except that the message string is parsed as HTML before it is
     * set.
     */
    public static final void Show(Activity context, String message, String title, int buttonConfig, final Runnable positiveCallback, final Runnable negativeCallback) {
        if (context == null || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && context.isDestroyed()) || context.isFinishing()) {
            return;
        }

        View view = View.inflate(context, R.layout.message_box, null);
        ResetFooter(context, view, buttonConfig);
        // dismiss() closes the old dialog without resetting state, so the footer just built keeps
        // the caller's settings.
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (title == null || title.equals("")) {
            view.findViewById(R.id.titleRL).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(title);
        }

        float baseTextSize = DynamicUIHandler.GetDefaultTextSize(context) * 0.8F;

        ((TextView) view.findViewById(R.id.message)).setText(Html.fromHtml(message));
        ((TextView) view.findViewById(R.id.title)).setTextSize(baseTextSize);
        ((TextView) view.findViewById(R.id.message)).setTextSize(baseTextSize);
        dialog.setContentView(view);
        // Cancelability must be set now; after close it is false again.
        dialog.setCancelable(is_cancelable);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!context.isDestroyed()) {
                    dialog.show();
                }
            } else {
                dialog.show();
            }
        } catch (Throwable err) {
            return;
        }

        // The holder takes 80% of the default display's width.
        Display display = context.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        LayoutParams layoutParams = view.findViewById(R.id.message_box_holder).getLayoutParams();
        layoutParams.width = (int) ((80.0 / 100.0) * width);
        view.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Throwable e) {
                }
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (positiveCallback != null) {
                    positiveCallback.run();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });

        // Negative button: same close and reset as the positive one, then negativeCallback.
        view.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Throwable e) {
                }
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (negativeCallback != null) {
                    negativeCallback.run();
                }
            }
        });

        // Hidden even under MESSAGE_BOX_BUTTON_CUSTOM with a non-blank extraText, because this
        // overload has no callback to give it.
        view.findViewById(R.id.btnExtra).setVisibility(View.GONE);

        // With auto-cancel on, the buttons chosen by buttonConfig are hidden again; only the
        // timer's positive path remains.
        if (auto_cancel) {
            view.findViewById(R.id.btnPositive).setVisibility(View.GONE);
            view.findViewById(R.id.btnNegative).setVisibility(View.GONE);
            view.findViewById(R.id.btnExtra).setVisibility(View.GONE);
            final Dialog shownDialog = dialog;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (dialog != shownDialog)
                        return;
                    try {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    } catch (Throwable e) {
                    }
                    MessageBox.positiveText = "OK";
                    MessageBox.negativeText = "Cancel";
                    MessageBox.extraText = "Abort";
                    MessageBox.is_cancelable = false;
                    MessageBox.auto_cancel = false;
                    if (positiveCallback != null) {
                        positiveCallback.run();
                    }
                }
            }, auto_cancel_delay > 1000 ? auto_cancel_delay : 1000);
        }
    }

    /**
     * Variant with a callback for each of the three buttons. This overload and its Context
     * counterpart are the only ones that can show the extra button, and only under
     * MESSAGE_BOX_BUTTON_CUSTOM with a non-blank extraText.
     */
    public static final void Show(Activity context, String message, String title, int buttonConfig, final Runnable positiveCallback, final Runnable negativeCallback, final Runnable extraCallback) {
        if (context == null || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && context.isDestroyed()) || context.isFinishing()) {
            return;
        }

        View view = View.inflate(context, R.layout.message_box, null);
        ResetFooter(context, view, buttonConfig);

        dismiss();

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (title == null || title.equals("")) {
            view.findViewById(R.id.titleRL).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(title);
        }

        float baseTextSize = DynamicUIHandler.GetDefaultTextSize(context) * 0.8F;

        ((TextView) view.findViewById(R.id.message)).setText(Html.fromHtml(message));
        ((TextView) view.findViewById(R.id.title)).setTextSize(baseTextSize);
        ((TextView) view.findViewById(R.id.message)).setTextSize(baseTextSize);
        dialog.setContentView(view);
        // Read before show, as in the other overloads.
        dialog.setCancelable(is_cancelable);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!context.isDestroyed()) {
                    dialog.show();
                }
            } else {
                dialog.show();
            }
        } catch (Throwable err) {
            return;
        }

        Display display = context.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        LayoutParams layoutParams = view.findViewById(R.id.message_box_holder).getLayoutParams();
        // 80% of the display width; 720 px gives 576 px.
        layoutParams.width = (int) ((80.0 / 100.0) * width);

        view.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Throwable e) {
                }
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (positiveCallback != null) {
                    positiveCallback.run();
                }
            }
        });

        // A cancel from any source resets the defaults and reaches the shared listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });

        view.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }

                } catch (Throwable e) {
                }
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (negativeCallback != null) {
                    negativeCallback.run();
                }
            }
        });

        // Extra button: same close and reset, then extraCallback.
        view.findViewById(R.id.btnExtra).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Throwable e) {
                }
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (extraCallback != null) {
                    extraCallback.run();
                }
            }
        });

        // Auto-cancel hides all three buttons, so neither negativeCallback nor extraCallback can
        // run for this dialog.
        if (auto_cancel) {
            view.findViewById(R.id.btnPositive).setVisibility(View.GONE);
            view.findViewById(R.id.btnNegative).setVisibility(View.GONE);
            view.findViewById(R.id.btnExtra).setVisibility(View.GONE);
            final Dialog shownDialog = dialog;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (dialog != shownDialog)
                        return;
                    try {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    } catch (Throwable e) {
                    }
                    MessageBox.positiveText = "OK";
                    MessageBox.negativeText = "Cancel";
                    MessageBox.extraText = "Abort";
                    MessageBox.is_cancelable = false;
                    MessageBox.auto_cancel = false;
                    if (positiveCallback != null) {
                        positiveCallback.run();
                    }
                }
            }, auto_cancel_delay > 1000 ? auto_cancel_delay : 1000);
        }
    }

    /**
     * Variant for any Context. The destroyed and finishing checks apply only when the context is
     * an Activity, the message is set as plain text without HTML parsing, and a failed show is
     * ignored instead of ending the method.
     */
    public static final void Show(Context context, String message, String title, final Runnable positiveCallback) {
        // A non-Activity context passes straight through these checks.
        if (context == null || (context instanceof Activity && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && ((Activity) context).isDestroyed()) || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }

        View view = View.inflate(context, R.layout.message_box, null);
        ResetFooter(context, view);
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (title == null || title.equals("")) {
            view.findViewById(R.id.titleRL).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(title);
        }

        float baseTextSize = DynamicUIHandler.GetDefaultTextSize(context) * 0.8F;
        ((TextView) view.findViewById(R.id.message)).setText(message);
        ((TextView) view.findViewById(R.id.title)).setTextSize(baseTextSize);
        ((TextView) view.findViewById(R.id.message)).setTextSize(baseTextSize);
        dialog.setContentView(view);
        dialog.setCancelable(is_cancelable);

        // Unlike the Activity overloads, a show failure is swallowed and the rest still runs, so
        // listeners and any timer get attached to a dialog that may not be on screen.
        try {
            dialog.show();
        } catch (Throwable err) {
        }
        // Width comes from DynamicUIHandler's stored sizes rather than the display. In portrait,
        // screenHeight is used instead of screenWidth. Either way the holder gets 80%, so 1000
        // gives 800.
        int width = DynamicUIHandler.screenWidth;

        Configuration sysConfig = context.getResources().getConfiguration();

        if (sysConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = DynamicUIHandler.screenHeight;
        }

        LayoutParams layoutParams = view.findViewById(R.id.message_box_holder).getLayoutParams();
        layoutParams.width = (int) ((80.0 / 100.0) * width);
        // The single button closes the dialog, resets the defaults and runs positiveCallback.
        view.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Throwable e) {
                }
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (positiveCallback != null) {
                    positiveCallback.run();
                }
            }
        });
        // Forwards any cancel of this dialog to the shared listener after resetting the defaults.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });
        // The hidden buttons leave the timer, dismiss() or a user cancel as the only ways to close
        // the dialog.
        if (auto_cancel) {
            view.findViewById(R.id.btnPositive).setVisibility(View.GONE);
            view.findViewById(R.id.btnNegative).setVisibility(View.GONE);
            view.findViewById(R.id.btnExtra).setVisibility(View.GONE);
            final Dialog shownDialog = dialog;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (dialog != shownDialog)
                        return;
                    try {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    } catch (Throwable e) {
                    }
                    MessageBox.positiveText = "OK";
                    MessageBox.negativeText = "Cancel";
                    MessageBox.extraText = "Abort";
                    MessageBox.is_cancelable = false;
                    MessageBox.auto_cancel = false;
                    if (positiveCallback != null) {
                        positiveCallback.run();
                    }
                }
            }, auto_cancel_delay > 1000 ? auto_cancel_delay : 1000);
        }
    }

    /**
     * Context counterpart of the three-callback variant: HTML message, buttons from buttonConfig,
     * and width from DynamicUIHandler's stored sizes. The destroyed and finishing checks apply
     * only to an Activity.
     */
    public static final void Show(Context context, String message, String title, int buttonConfig, final Runnable positiveCallback, final Runnable negativeCallback, final Runnable extraCallback) {
        if (context == null || (context instanceof Activity && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && ((Activity) context).isDestroyed()) || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }

        View view = View.inflate(context, R.layout.message_box, null);
        ResetFooter(context, view, buttonConfig);
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (title == null || title.equals("")) {
            view.findViewById(R.id.titleRL).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.title)).setText(title);
        }

        float baseTextSize = DynamicUIHandler.GetDefaultTextSize(context) * 0.8F;

        ((TextView) view.findViewById(R.id.message)).setText(Html.fromHtml(message));
        ((TextView) view.findViewById(R.id.title)).setTextSize(baseTextSize);
        ((TextView) view.findViewById(R.id.message)).setTextSize(baseTextSize);
        dialog.setContentView(view);
        dialog.setCancelable(is_cancelable);

        // A failure here is ignored and setup continues.
        try {
            dialog.show();
        } catch (Throwable err) {
        }
        // Same width rule as the other Context overload: screenHeight in portrait, screenWidth
        // otherwise, then 80% of it.
        int width = DynamicUIHandler.screenWidth;

        Configuration sysConfig = context.getResources().getConfiguration();

        if (sysConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = DynamicUIHandler.screenHeight;
        }

        LayoutParams layoutParams = view.findViewById(R.id.message_box_holder).getLayoutParams();
        layoutParams.width = (int) ((80.0 / 100.0) * width);

        view.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Throwable e) {
                }
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (positiveCallback != null) {
                    positiveCallback.run();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });

        // Runs negativeCallback after the shared close and reset.
        view.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Throwable e) {
                }
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (negativeCallback != null) {
                    negativeCallback.run();
                }
            }
        });

        // Runs extraCallback after the shared close and reset. It is only reachable when CUSTOM
        // mode made the extra button visible.
        view.findViewById(R.id.btnExtra).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Throwable e) {
                }
                MessageBox.positiveText = "OK";
                MessageBox.negativeText = "Cancel";
                MessageBox.extraText = "Abort";
                MessageBox.is_cancelable = false;
                MessageBox.auto_cancel = false;
                if (extraCallback != null) {
                    extraCallback.run();
                }
            }
        });

        // Timer expiry counts as the positive choice, as in every overload.
        if (auto_cancel) {
            view.findViewById(R.id.btnPositive).setVisibility(View.GONE);
            view.findViewById(R.id.btnNegative).setVisibility(View.GONE);
            view.findViewById(R.id.btnExtra).setVisibility(View.GONE);
            final Dialog shownDialog = dialog;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (dialog != shownDialog)
                        return;
                    try {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    } catch (Throwable e) {
                    }
                    MessageBox.positiveText = "OK";
                    MessageBox.negativeText = "Cancel";
                    MessageBox.extraText = "Abort";
                    MessageBox.is_cancelable = false;
                    MessageBox.auto_cancel = false;
                    if (positiveCallback != null) {
                        positiveCallback.run();
                    }
                }
            }, auto_cancel_delay > 1000 ? auto_cancel_delay : 1000);
        }
    }

    /**
     * Footer setup for the single-button overloads. It sizes and pads all three buttons, shows
     * button text in its own case by clearing the transformation method, labels the positive
     * button with positiveText, and hides the other two. Unlike CUSTOM mode, a blank positiveText
     * does not hide the button.
     */
    private static void ResetFooter(Context context, View view) {
        float baseTextSize = DynamicUIHandler.GetDefaultTextSize(context) * 0.8F;

        ((Button) view.findViewById(R.id.btnPositive)).setTextSize(baseTextSize);
        ((Button) view.findViewById(R.id.btnNegative)).setTextSize(baseTextSize);
        ((Button) view.findViewById(R.id.btnExtra)).setTextSize(baseTextSize);

        // Padding is vertical only and the same at top and bottom; horizontal padding is set to 0.
        int padding = DynamicUIHandler.GetFooterButtonPadding(context);

        view.findViewById(R.id.btnPositive).setPadding(0, padding, 0, padding);
        view.findViewById(R.id.btnNegative).setPadding(0, padding, 0, padding);
        view.findViewById(R.id.btnExtra).setPadding(0, padding, 0, padding);

        ((Button) view.findViewById(R.id.btnPositive)).setText(positiveText);
        view.findViewById(R.id.btnNegative).setVisibility(View.GONE);
        view.findViewById(R.id.btnExtra).setVisibility(View.GONE);

        ((Button) view.findViewById(R.id.btnPositive)).setTransformationMethod(null);
        ((Button) view.findViewById(R.id.btnNegative)).setTransformationMethod(null);
        ((Button) view.findViewById(R.id.btnExtra)).setTransformationMethod(null);
    }

    /**
     * Footer setup for the buttonConfig overloads. It applies the same size, padding and
     * untransformed text as the two-argument version, then the switch sets labels from string
     * resources or, for CUSTOM, from the setter texts.
     */
    private static void ResetFooter(Context context, View view, int buttonConfig) {
        float baseTextSize = DynamicUIHandler.GetDefaultTextSize(context) * 0.8F;

        ((Button) view.findViewById(R.id.btnPositive)).setTextSize(baseTextSize);
        ((Button) view.findViewById(R.id.btnNegative)).setTextSize(baseTextSize);
        ((Button) view.findViewById(R.id.btnExtra)).setTextSize(baseTextSize);

        int padding = DynamicUIHandler.GetFooterButtonPadding(context);

        view.findViewById(R.id.btnPositive).setPadding(0, padding, 0, padding);
        view.findViewById(R.id.btnNegative).setPadding(0, padding, 0, padding);
        view.findViewById(R.id.btnExtra).setPadding(0, padding, 0, padding);

        ((Button) view.findViewById(R.id.btnPositive)).setTransformationMethod(null);
        ((Button) view.findViewById(R.id.btnNegative)).setTransformationMethod(null);
        ((Button) view.findViewById(R.id.btnExtra)).setTransformationMethod(null);

        // A value outside 0 to 4 matches no case, which leaves the texts and visibility the layout
        // was inflated with.
        switch (buttonConfig) {
            // Only the positive button stays; the Show overloads still wire the hidden negative
            // and extra buttons.
            case MESSAGE_BOX_BUTTON_OK:
                ((Button) view.findViewById(R.id.btnPositive)).setText(R.string.ok);
                view.findViewById(R.id.btnNegative).setVisibility(View.GONE);
                view.findViewById(R.id.btnExtra).setVisibility(View.GONE);
                break;
            case MESSAGE_BOX_BUTTON_OK_CANCEL:
                ((Button) view.findViewById(R.id.btnPositive)).setText(R.string.ok);
                ((Button) view.findViewById(R.id.btnNegative)).setText(R.string.cancel);
                view.findViewById(R.id.btnExtra).setVisibility(View.GONE);
                break;
            // Same layout as OK and Cancel, with the positive button labelled from the retry
            // string.
            case MESSAGE_BOX_BUTTON_RETRY_CANCEL:
                ((Button) view.findViewById(R.id.btnPositive)).setText(R.string.retry);
                ((Button) view.findViewById(R.id.btnNegative)).setText(R.string.cancel);
                view.findViewById(R.id.btnExtra).setVisibility(View.GONE);
                break;
            case MESSAGE_BOX_BUTTON_YES_NO:
                ((Button) view.findViewById(R.id.btnPositive)).setText(R.string.yes);
                ((Button) view.findViewById(R.id.btnNegative)).setText(R.string.no);
                view.findViewById(R.id.btnExtra).setVisibility(View.GONE);
                break;
            // Each button is shown only if its text is non-null and has non-whitespace content. A
            // negativeText of a single space hides the negative button, and three blank texts
            // leave no button at all.
            case MESSAGE_BOX_BUTTON_CUSTOM:
                ((Button) view.findViewById(R.id.btnPositive)).setText(positiveText);
                ((Button) view.findViewById(R.id.btnNegative)).setText(negativeText);
                ((Button) view.findViewById(R.id.btnExtra)).setText(extraText);
                if (positiveText != null && positiveText.trim().length() > 0) {
                    view.findViewById(R.id.btnPositive).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.btnPositive).setVisibility(View.GONE);
                }
                if (negativeText != null && negativeText.trim().length() > 0) {
                    view.findViewById(R.id.btnNegative).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.btnNegative).setVisibility(View.GONE);
                }
                if (extraText != null && extraText.trim().length() > 0) {
                    view.findViewById(R.id.btnExtra).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.btnExtra).setVisibility(View.GONE);
                }
                break;
        }
    }

}

/*
 * Builds a chain of privacy-consent dialogs on top of StatementDialog. showSecretDialog shows the
 * main statement: agreeing runs the caller's next callback, while disagreeing opens a second
 * confirmation whose decline opens a third. The affirmative button or a back-key cancel in either
 * confirmation reopens the main dialog with the same arguments, and only declining the third
 * dialog, or cancelling the main one, runs onCancel. Body text comes from JSON kept in shared
 * preferences, with string resources as fallback, and tappable links open their URLs in
 * PureWebViewActivity. Each of the three dialogs ignores outside touches and has 70 subtracted
 * from its window y offset after it is shown.
 */
package com.yunos.tvhelper.ui.trunk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tvhelper.ui.h5.activity.PureWebViewActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {

    /**
     * Passed to String.format for the second dialog's message, the first default body line and the
     * leading part of the link sentence.
     */
    private static final String APP_NAME = "优酷TV助手";

    /**
     * forUpdate picks the update-content layout and JSON source; next runs on agree, onCancel runs
     * on a back-key cancel or on declining the third dialog. Because the confirmations reopen this
     * method with the same four arguments, the flow can loop any number of times until the user
     * agrees or quits.
     */
    public static void showSecretDialog(final Activity activity, final Runnable next, final Runnable onCancel, final boolean forUpdate) {
        final StatementDialog dialog = new StatementDialog(activity, R.layout.dialog_a11);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getPositiveView().setText(R.string.dialog_privatedialog_agree);

        // The stub has to be inflated before the lookups below, since content_text, link_text and
        // link_update_layout are only in the hierarchy once the stub's layout has been added.
        dialog.getCustomizedViewStub().setLayoutResource(R.layout.welcome_alert_layout_secret);
        dialog.getCustomizedViewStub().inflate();
        dialog.findViewById(R.id.content_wrapper);
        final TextView contentText = (TextView) dialog.findViewById(R.id.content_text);
        final TextView linkText = (TextView) dialog.findViewById(R.id.link_text);
        LinearLayout linkupdateLayout = (LinearLayout) dialog.findViewById(R.id.link_update_layout);
        // Update mode hides the single link line and shows the row of separate update links;
        // initProtocol applies the same toggle before filling the text.
        if (forUpdate) {
            linkText.setVisibility(View.GONE);
            linkupdateLayout.setVisibility(View.VISIBLE);
        } else {
            linkText.setVisibility(View.VISIBLE);
            linkupdateLayout.setVisibility(View.GONE);
        }
        initProtocol(dialog, forUpdate);

        // ok
        dialog.getPositiveView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // next runs before dismiss, so the callback still sees this dialog on
                        // screen.
                        next.run();
                        dialog.dismiss();

                    }
                });

        // cancel
        dialog.getNegativeView()
                .setText(R.string.dialog_privatedialog_disagree);
        dialog.getNegativeView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining never runs onCancel directly: the second dialog's positive
                        // button or back key reopens this dialog, and its negative button opens
                        // the third dialog, whose own negative button finally runs onCancel.
                        showSecordConfirmDialog(activity, new Runnable() {
                            @Override
                            public void run() {
                                showSecretDialog(activity, next, onCancel, forUpdate);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                showThirdConfirmDialog(activity, new Runnable() {
                                    @Override
                                    public void run() {
                                        showSecretDialog(activity, next, onCancel, forUpdate);
                                    }
                                }, onCancel);
                            }
                        });
                        dialog.dismiss();

                    }
                });

        // Only a real cancel, such as the back key, reaches this listener; the button handlers
        // call dismiss(), which does not fire it, so agree and disagree never run onCancel here.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onCancel.run();
            }
        });

        dialog.show();

        // Layout params are changed after show(); with centre gravity, subtracting 70 turns a y
        // offset of 0 into -70.
        Window window = dialog.getWindow();
        activity.getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.y = lp.y - 70;
        window.setAttributes(lp);


    }

    /**
     * next runs on the positive button and also on a back-key cancel; onCancel runs only on the
     * negative button. From showSecretDialog, next reopens the main dialog and onCancel opens the
     * third dialog.
     */
    private static void showSecordConfirmDialog(Activity activity, final Runnable next, final Runnable onCancel) {
        final StatementDialog dialog = new StatementDialog(activity, R.layout.dialog_a1);

        dialog.setCanceledOnTouchOutside(false);
        dialog.getTitleView().setText(R.string.dialog_privacy_title);
        dialog.getPositiveView().setText(R.string.dialog_privatedialog_lookagree);
        dialog.getNegativeView().setText(R.string.dialog_privatedialog_stilldisagree);
        // The max height is in pixels, so a long formatted message scrolls or clips inside 500 px
        // instead of growing the dialog.
        dialog.getMessageView().setMaxHeight(500);
        dialog.getMessageView().setGravity(Gravity.LEFT);
        String secondMsg = activity.getApplicationContext().getResources().getString(R.string.dialog_permission_confirm_msg);
        secondMsg = String.format(secondMsg, APP_NAME);
        dialog.getMessageView().setText(secondMsg);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                next.run();
            }
        });

        dialog.getNegativeView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCancel.run();
                        dialog.dismiss();
                    }
                });

        dialog.getPositiveView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        next.run();
                        dialog.dismiss();
                    }
                });

        dialog.show();

        Window window = dialog.getWindow();
        activity.getWindowManager();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.y = lp.y - 70;
        window.setAttributes(lp);
    }

    /**
     * Wired like the second dialog, but the negative button is labelled as quitting the app and
     * the message is a fixed resource string. From showSecretDialog, onCancel here is the caller's
     * own onCancel.
     */
    private static void showThirdConfirmDialog(Activity activity, final Runnable next, final Runnable onCancel) {
        final StatementDialog dialog = new StatementDialog(activity, R.layout.dialog_a1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getTitleView().setText(R.string.dialog_privacy_title);
        dialog.getPositiveView().setText(R.string.dialog_privatedialog_lookagree);
        dialog.getNegativeView().setText(R.string.dialog_privatedialog_quitapp);
        dialog.getMessageView().setText(R.string.dialog_permission_confirm_msg2);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                next.run();
            }
        });

        dialog.getNegativeView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCancel.run();
                        dialog.dismiss();
                    }
                });

        dialog.getPositiveView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        next.run();
                        dialog.dismiss();
                    }
                });

        dialog.show();

        Window window = dialog.getWindow();
        activity.getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.y = lp.y - 70;
        window.setAttributes(lp);
    }

    /**
     * Fills the inflated custom layout: update mode reads the update-content JSON and its two
     * optional link views, and normal mode builds HTML body text and a single spanned link line.
     */
    private static void initProtocol(StatementDialog dialog, boolean forupdate) {
        TextView contentText = (TextView) dialog.findViewById(R.id.content_text);
        TextView linkText = (TextView) dialog.findViewById(R.id.link_text);
        LinearLayout linkUpdateLayout = (LinearLayout) dialog.findViewById(R.id.link_update_layout);

        if (forupdate) {
            linkText.setVisibility(View.GONE);
            linkUpdateLayout.setVisibility(View.VISIBLE);
            updateProtocolImpl(dialog);

        } else {
            linkText.setVisibility(View.VISIBLE);
            linkUpdateLayout.setVisibility(View.GONE);

            TextView titleView = dialog.getTitleView();
            initProtocolImpl(contentText, titleView, linkText);
        }

    }

    /**
     * Reads the "user_privacy_update_content" JSON from SpMgr's forever preferences. An empty or
     * malformed string makes new JSONObject throw, so the resource paragraph and the default title
     * stay in place. Once parsing succeeds, optString yields "" for a missing key, so a missing
     * "paragrah" key leaves the body empty.
     */
    private static void updateProtocolImpl(StatementDialog dialog) {
        String sayhello = "";
        String paragraph = dialog.getContext().getResources().getString(R.string.user_privacy_policy_update);
        String link1 = "";
        String link2 = "";

        Resources res = dialog.getContext().getResources();
        String json = SpMgr.getInst().foreverSp().getString("user_privacy_update_content", "");
        try {
            JSONObject jsonObject = new JSONObject(json);
            sayhello = jsonObject.optString("sayhello");
            paragraph = jsonObject.optString("paragrah");
            link1 = jsonObject.optString("link1");
            link2 = jsonObject.optString("link2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(paragraph)) {
            // Turns stored two-character backslash-n sequences into real line breaks; for example,
            // the stored text a\nb shows as two lines.
            paragraph = paragraph.replace("\\n", "\n");
        }

        // A link view is only shown when its URL is non-empty, is not just whitespace and is not
        // the literal text "null" in any letter case; otherwise it keeps its layout visibility.
        if (!"null".equalsIgnoreCase(link1) && !TextUtils.isEmpty(link1) && !TextUtils.isEmpty(link1.trim()) ) {
            dialog.findViewById(R.id.agreement_update).setVisibility(View.VISIBLE);
            // Final copy so the click listener can capture it.
            final String finalAgreementUrl = link1;
            dialog.findViewById(R.id.agreement_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PureWebViewActivity.open(view.getContext(), finalAgreementUrl);
                }
            });
        }

        if (!"null".equalsIgnoreCase(link2) && !TextUtils.isEmpty(link2) && !TextUtils.isEmpty(link2.trim()) ) {
            dialog.findViewById(R.id.privacy_update).setVisibility(View.VISIBLE);
            final String finalPrivacyUrl = link2;
            dialog.findViewById(R.id.privacy_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PureWebViewActivity.open(view.getContext(), finalPrivacyUrl);
                }
            });
        }

        // An empty or missing "sayhello" falls back to the standard privacy title.
        String title = TextUtils.isEmpty(sayhello) ?
                res.getString(R.string.dialog_privacy_title) : sayhello;
        dialog.getTitleView().setText(title);
        ((TextView) dialog.findViewById(R.id.content_text)).setText(paragraph);
    }

    /**
     * Reads the "config" JSON from the "UserPrivacy" preferences. href1 and href2 each supply a
     * link text and URL, "content" supplies body lines and "title" supplies the heading. Each
     * value overrides a resource or URL default. The body is rendered as HTML, and the link
     * sentence is made clickable by placing UrlSpans where the two link texts occur.
     */
    private static void initProtocolImpl(TextView contentText, TextView titleView, TextView linkText) {
        // Lets the link sentence wrap across lines.
        linkText.setSingleLine(false);

        String welcome_secret_str1 = "";
        String welcome_secret_str2 = "";
        String welcome_secret_str3 = "";
        String welcome_secret_str4 = "";
        String welcome_secret_str5 = "";
        String agreementText = "";
        String andText = "";
        String privacyText = "";
        String title = "";
        String agreementUrl = "";
        String privacyUrl = "";

        Resources res = titleView.getResources();
        andText = res.getString(R.string.dialog_and);
        // Default URLs used unless href1 or href2 in the config supplies "href".
        agreementUrl = "https://legal.example/terms/agreement.html";
        privacyUrl = "https://legal.example/terms/privacy.html";

        SharedPreferences sp = contentText.getContext().getApplicationContext().getSharedPreferences("UserPrivacy", Context.MODE_PRIVATE);
        String json = sp.getString("config", "");
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // An empty config skips parsing, so every value keeps its default.
            if(!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("href1")) {
                    JSONObject href1 = jsonObject.optJSONObject("href1");
                    if (href1.has("text")) {
                        agreementText = href1.optString("text");
                    }
                    if (href1.has("href")) {
                        agreementUrl = href1.optString("href");
                    }
                }
                if (jsonObject.has("href2")) {
                    JSONObject href2 = jsonObject.optJSONObject("href2");
                    if (href2.has("text")) {
                        privacyText = href2.optString("text");
                    }
                    if (href2.has("href")) {
                        privacyUrl = href2.optString("href");
                    }
                }
                if (jsonObject.has("content") && jsonObject.optJSONArray("content") != null) {
                    JSONArray contentArr = jsonObject.optJSONArray("content");
                    int length = contentArr.length();
                    // Every entry is followed by a break tag; for example, ["a","b"] becomes a<br
                    // />b<br />.
                    for (int i=0; i < length; i++) {
                        stringBuilder.append(contentArr.optString(i)).append("<br />");
                    }
                }
                if (jsonObject.has("title") && !TextUtils.isEmpty(jsonObject.optString("title"))) {
                    title = jsonObject.optString("title");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The resource lines are used only when the config produced no text at all. An array
        // holding just an empty string still yields "<br />", which blocks this fallback.
        if (TextUtils.isEmpty(stringBuilder.toString())) {
            welcome_secret_str1 = contentText.getContext().getResources().getString(R.string.welcome_secret_str1);
            welcome_secret_str1 = String.format(welcome_secret_str1, APP_NAME);
            stringBuilder.append(welcome_secret_str1).append("<br />");

            welcome_secret_str2 = res.getString(R.string.welcome_secret_str2);
            stringBuilder.append(welcome_secret_str2).append("<br />");

            welcome_secret_str3 = res.getString(R.string.welcome_secret_str3);
            stringBuilder.append(welcome_secret_str3).append("<br />");

            welcome_secret_str4 = res.getString(R.string.welcome_secret_str4);
            stringBuilder.append(welcome_secret_str4).append("<br />");

            welcome_secret_str5 = res.getString(R.string.welcome_secret_str5);
            // The last default line has no trailing break, unlike the JSON-built body.
            stringBuilder.append(welcome_secret_str5);
        }

        titleView.setText(TextUtils.isEmpty(title) ? res.getString(R.string.dialog_privacy_title) : title);
        agreementText = TextUtils.isEmpty(agreementText) ? res.getString(R.string.dialog_agreement) : agreementText;
        privacyText = TextUtils.isEmpty(privacyText) ? res.getString(R.string.dialog_privacy) : privacyText;

        String links_text = contentText.getContext().getResources().getString(R.string.welcome_secret_str_link);
        links_text = String.format(links_text, APP_NAME);
        // The link texts are appended after the formatted lead-in; for example, lead-in P,
        // agreement A, joiner & and privacy B give PA&B.
        links_text = links_text + agreementText + andText + privacyText;

        // API 24 and above need the flag-taking overload; older releases only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            contentText.setText(Html.fromHtml(stringBuilder.toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            contentText.setText(Html.fromHtml(stringBuilder.toString()));
        }

        int color = contentText.getContext().getResources().getColor(R.color.cb_1);
        UrlSpan span1 = new UrlSpan(agreementUrl, agreementText, color, null);
        UrlSpan span2 = new UrlSpan(privacyUrl, privacyText, color, null);
        SpannableString spannableString = new SpannableString(links_text);
        // indexOf finds the first occurrence in the whole sentence, and each span covers exactly
        // that text's length.
        int index = links_text.indexOf(agreementText);
        spannableString.setSpan(span1, index, index + agreementText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        index = links_text.indexOf(privacyText);
        spannableString.setSpan(span2, index, index + privacyText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        linkText.setText(spannableString);
        // A highlight colour of 0 is fully transparent, so tapping a link leaves no highlight
        // behind.
        linkText.setHighlightColor(0);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Clickable span that opens mUrl in PureWebViewActivity and draws its text in mColor without
     * an underline.
     */
    public static class UrlSpan extends ClickableSpan {
        protected String mUrl;
        protected String mText;
        protected int mColor;

        private String mPage;

        public UrlSpan(String url, String text, int color, String page) {
            mUrl = url;
            mText = text;
            mColor = color;
            mPage = page;
        }

        @Override
        public void onClick(View view) {
            // Without a view or context there is nothing to start the page from, so the click is
            // ignored.
            if (null == view || null == view.getContext()) {
                return;
            }
            // An empty URL makes the tap do nothing.
            if (!TextUtils.isEmpty(mUrl)){
                PureWebViewActivity.open(view.getContext(), mUrl);

            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link colour and underline; both are then overridden.
            super.updateDrawState(ds);
            ds.setColor(mColor);
            ds.setUnderlineText(false);
        }
    }
}

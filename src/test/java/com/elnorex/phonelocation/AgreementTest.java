/*
 * Checks that each agreement screen loads the right bundled HTML page and wires it to the app.
 * ProtocolActivity picks its page and title from the isPrivacy extra, and ProtocolDialog picks
 * them from its type argument. FirstProtocolDialog's two links start ProtocolActivity with
 * isPrivacy false and true. assertPage is the shared check for the WebView in each case.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.dialog.FirstProtocolDialog;
import com.elnorex.phonelocation.dialog.ProtocolDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Agreements: ProtocolActivity, ProtocolDialog and FirstProtocolDialog's links. */
public class AgreementTest extends AppTestCase {

    /** The page loaded from assets calls the JS object, whose getters give the app's values. */
    private static void assertPage(WebView webView, String asset) throws Exception {
        ShadowWebView web = shadowOf(webView);
        assertEquals("file:///android_asset/" + asset, web.getLastLoadedUrl());
        // The asset file itself is read to prove its script calls the getters that the registered
        // object answers.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("DuanZiObject.getAppName()") && html.contains("DuanZiObject.getKeFuQQ()"));
        }
        // The object is looked up under the name the page's script uses; the cast fails the test
        // if another class is registered there.
        ProtocolActivity.JsInterface js = (ProtocolActivity.JsInterface) web.getJavascriptInterface("DuanZiObject");
        assertEquals("手机定位", js.getAppName());
        assertEquals("示例科技有限公司", js.getCompanyName());
        assertEquals("10001", js.getKeFuQQ());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void protocolActivityShowsAgreementOrPrivacy() throws Exception {
        Activity agreement = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        assertPage(agreement.findViewById(R.id.webView), "protocol.html");
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.toolbar_title)).getText().toString());

        // Without the extra the user agreement loads; isPrivacy true switches to the privacy page
        // and its title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolActivity.class).putExtra("isPrivacy", true);
        Activity privacy = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        assertPage(privacy.findViewById(R.id.webView), "privacy_policy.html");
        assertEquals("隐私协议", ((TextView) privacy.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void protocolDialogPicksThePageByType() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] assets = {"protocol.html", "privacy_policy.html", "user_agreement_and_privacy_policy.html"};
        String[] labels = {"《用户使用协议》已阅读", "《隐私政策》已阅读", "《用户协议和隐私政策》已阅读"};
        // type indexes both arrays: 0 is the user agreement, 1 the privacy policy, 2 the combined
        // page, each with its checkbox label.
        for (int type = 0; type < 3; type++) {
            ProtocolDialog dialog = new ProtocolDialog(activity, true, type);
            assertPage(dialog.findViewById(R.id.webView), assets[type]);
            assertEquals(labels[type], ((TextView) dialog.findViewById(R.id.tvProtocol)).getText().toString());
        }
    }

    @Test
    public void firstProtocolDialogLinksOpenAgreementAndPrivacy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FirstProtocolDialog dialog = new FirstProtocolDialog(activity);
        dialog.show();
        TextView content = dialog.findViewById(R.id.tvContent);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two tappable spans must exist, the first covering the agreement title and the
        // second the privacy title.
        assertEquals(2, links.length);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[0].onClick(content);
        // getNextStartedActivity consumes the intent, so the second link's intent is the next one
        // read.
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), first.getComponent().getClassName());
        // A missing extra reads as false, which is what the agreement page needs.
        assertFalse(first.getBooleanExtra("isPrivacy", false));
        links[1].onClick(content);
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isPrivacy", false));
    }
}

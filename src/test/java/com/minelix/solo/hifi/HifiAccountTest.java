/*
 * Runs the hifi account flow after a device connection and checks its outcome through toasts,
 * dialogs, broadcasts and the AppContext singleton's account state. Connecting, waiting, starting
 * activities, the web routing and DEVICE_NAME come from HifiTestBase. Most tests wait for the
 * refusal toast and then open the account page through the settings row, or first call
 * behindTheCheck() to reach the purchase and ticket paths. Text on screen is found three ways:
 * recursively through a toast's views, through a resumed fragment's view by tag, or through
 * Robolectric's latest shown dialog. One test replaces the payment SDK's PayTask with PaidPayTask
 * and routes the order-signing request to a fixed answer.
 */
package com.minelix.solo.hifi;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.minelix.dms500.AppContext;
import com.minelix.solo.MainMediaActivity;
import com.minelix.solo.R;
import com.minelix.solo.SettingsActivity;
import com.minelix.solo.fragment.HifiRenewFailedDialog;
import com.minelix.solo.fragment.HifiRenewRecordListFragment;
import com.minelix.solo.util.HifiAccountState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import standin.web.AccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hifi account chain, the account page and the renewal against the refusing account server
 * and the unpaid billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class HifiAccountTest extends HifiTestBase {

    /** the account page, opened from the settings' "HiFi account" row */
    private SettingsActivity accountPage() throws Exception {
        // Uses the base class's start() with no intent extras.
        SettingsActivity settings = start(SettingsActivity.class, null);
        settings.findViewById(R.id.btn_hifi_account_fragment_settings).performClick();
        // The renew button exists only once the account fragment's layout is inflated, so its
        // presence marks the page as ready.
        idleUntil(() -> settings.findViewById(R.id.btn_renew) != null);
        return settings;
    }

    /** waits for a toast that says text */
    private static void toasted(String text) throws Exception {
        // Scans every toast recorded so far; ShadowToast.showedToast is only consulted while at
        // least one toast is recorded.
        idleUntil(() -> {
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                // Matches either text inside the toast's own view or the toast text Robolectric
                // recorded, whichever way the app built the toast.
                if (texts(toast.getView()).contains(text) || ShadowToast.showedToast(text)) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Returns a TextView's text; for a ViewGroup it joins the children's texts, each followed by a
     * newline, so two TextViews "A" and "B" give "A\nB\n"; any other view contributes an empty
     * string.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) v).getChildAt(i))).append('\n');
            }
        }
        return out.toString();
    }

    @Test
    public void theCheckAfterConnectingEndsRefused() throws Exception {
        connect();
        toasted("Hifi账户不存在");
        AppContext app = AppContext.getInstance();
        // After the refusal the account state is NO_MATCH_PASSWORD, and neither the password nor
        // HttpUtil's static secret has been set.
        assertEquals(HifiAccountState.NO_MATCH_PASSWORD, app.mHifiAccountState.getSate());
        assertTrue(app.mHifiAccountState.isAccountInvalid());
        assertNull(app.mHifiInfoManager.getPassword());
        assertNull(com.minelix.solo.hifi.util.HttpUtil.mSecretKey);
        // ORs over every broadcast sent, so any one intent with the account-state action is
        // enough.
        boolean broadcast = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "com.minelix.solo.hifi.AccountStateChange".equals(intent.getAction());
        }
        assertTrue(broadcast);
    }

    @Test
    public void behindARememberedPasswordTheChainEndsOutOfDate() throws Exception {
        // test code only: the password the chain would have remembered after a first fetch
        AppContext.getInstance().mHifiInfoManager.setDeviceName(DEVICE_NAME);
        // Set before connect(), so the chain runs with a remembered device name and password
        // instead of stopping at the first refusal.
        AppContext.getInstance().mHifiInfoManager.setPassword("made-up secret");
        MainMediaActivity main = connect();
        // not activated (account server): the attention dialog asks for the speaker's code
        idleUntil(() -> dialog(main, "HifiAttentionDialog") != null);
        // The dialog view is fetched only after idleUntil has seen the fragment resumed; the
        // expected text asks for association code 0001.
        View attention = dialog(main, "HifiAttentionDialog");
        assertEquals("请输入关联码:0001", ((TextView) attention.findViewById(R.id.text_content)).getText().toString());
        attention.findViewById(R.id.btn_ok).performClick();
        // the service has the account out of service: expired, with the renewal offered
        idleUntil(() -> dialog(main, "HifiAccountOutdateDialogFragment") != null);
        // Read after clicking OK on the attention dialog, once the out-of-date dialog has
        // appeared.
        assertEquals(HifiAccountState.ACCOUNT_OUTOF_DATE, AppContext.getInstance().mHifiAccountState.getSate());
        dialog(main, "HifiAccountOutdateDialogFragment").findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> dialog(main, "HifiRenewDialogFragment") != null);
    }

    /** the view of a dialog fragment showing on the screen */
    private static View dialog(MainMediaActivity main, String tag) {
        // Null while the fragment is missing or not resumed, so callers polling with idleUntil
        // wait until the dialog is actually on screen.
        android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null || !f.isResumed() ? null : f.getView();
    }

    @Test
    public void theAccountPageShowsTheAccountNotActivated() throws Exception {
        connect();
        toasted("Hifi账户不存在");
        SettingsActivity page = accountPage();
        idleUntil(() -> page.findViewById(R.id.hifi_hint_info).getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.hifi_attention_tips), ((TextView) page.findViewById(R.id.txt_hint_info)).getText().toString());
        // Because the account is not activated, the activate button shows and the account details
        // stay hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_active).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.hifi_account_content).getVisibility());
        assertFalse(AppContext.getInstance().mHifiInfoManager.getActivate());
    }

    @Test
    public void renewalEndsUnpaid() throws Exception {
        connect();
        toasted("Hifi账户不存在");
        SettingsActivity page = accountPage();
        page.findViewById(R.id.btn_renew).performClick();
        // dialogView() finds the button only while the renewal dialog is the latest dialog and is
        // showing.
        idleUntil(() -> dialogView(R.id.btn_renew_1) != null);
        dialogView(R.id.btn_renew_1).performClick();
        // from the start: the chain set no device number, so the purchase check ends at once
        toasted("查询支付权限失败，错误码=10，消息=Hifi设备号未设置");
        // behind the check: allowed to buy, the account server signs no order
        behindTheCheck();
        // A second renewal attempt opens a new dialog; dialogView() reads the latest dialog, so it
        // reaches the new one rather than the first.
        page.findViewById(R.id.btn_renew).performClick();
        idleUntil(() -> dialogView(R.id.btn_renew_3) != null);
        dialogView(R.id.btn_renew_3).performClick();
        toasted("支付失败，错误码=1，消息=获取签名失败");
    }

    @Test
    public void musicTicketRechargeIsRefused() throws Exception {
        connect();
        behindTheCheck();
        SettingsActivity page = accountPage();
        page.findViewById(R.id.btn_activeMusicTicket).performClick();
        // Waits for the ticket-entry dialog before typing the code into its field.
        idleUntil(() -> dialogView(R.id.edit_musicticket) != null);
        ((EditText) dialogView(R.id.edit_musicticket)).setText("12345");
        dialogView(R.id.btn_active).performClick();
        toasted("音乐券12345无效");
    }

    @Test
    public void renewRecordsShowTheServersEmptyAnswer() throws Exception {
        // Does not wait for the refusal toast; it only waits for the record list's empty view.
        connect();
        SettingsActivity page = accountPage();
        page.findViewById(R.id.btn_renew_record).performClick();
        // Polls every fragment of the settings activity until a record-list fragment has a view
        // with its empty view visible.
        idleUntil(() -> page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof HifiRenewRecordListFragment && f.getView() != null
                        && f.getView().findViewById(R.id.list_empty_view).getVisibility() == View.VISIBLE));
    }

    /** test code only: the payment is made */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            Map<String, String> result = new HashMap<>();
            // This status is what the test pairs with the app's "支付成功" toast.
            result.put("resultStatus", "9000");
            result.put("result", "paid in a test");
            return result;
        }
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void aPaidOrderRunsToTheRenewalWhichTheServiceRefuses() throws Exception {
        MainMediaActivity main = connect();
        toasted("Hifi账户不存在");
        behindTheCheck();
        // test code only: an order signature, the one thing the account server would have given
        AccountServer accounts = new AccountServer(new File("stubs/account/server.json"));
        // Requests to the host server.example whose path ends in sign_url.php get a fixed JSON
        // answer; all other requests are handed to the AccountServer loaded from
        // stubs/account/server.json.
        web.route(exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("sign_url.php")) {
                // Reads the request body to the end before replying, so the whole exchange is
                // finished.
                exchange.getRequestBody().readAllBytes();
                byte[] body = "{\"result\":\"ok\",\"sign\":\"c2lnbmVk\"}".getBytes("UTF-8");
                // Sends a fixed Content-Length equal to the body's byte count, then writes exactly
                // that many bytes.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            } else {
                accounts.handle(exchange);
            }
        }, "server.example");
        SettingsActivity page = accountPage();
        page.findViewById(R.id.btn_renew).performClick();
        idleUntil(() -> dialogView(R.id.btn_renew_6) != null);
        dialogView(R.id.btn_renew_6).performClick();
        toasted("支付成功");
        // the paid order goes to the hifi service, which has no payment for it and refuses
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("HifiRenewFailedDialog") != null);
        HifiRenewFailedDialog failed = (HifiRenewFailedDialog) main.getSupportFragmentManager().findFragmentByTag("HifiRenewFailedDialog");
        // Waits until the dialog's content is filled in, not just until it exists, since the text
        // arrives after the fragment is added.
        idleUntil(() -> failed.getView() != null
                && ((TextView) failed.getView().findViewById(R.id.text_content)).getText().toString().contains("400-800-1234"));
        assertEquals("套餐续费失败，HIFI结果不成功", ((TextView) failed.getView().findViewById(R.id.text_title)).getText().toString());
        // The failure text carries the order number, which must contain DEVICE_NAME.
        assertTrue(((TextView) failed.getView().findViewById(R.id.text_content)).getText().toString().contains("单号：" + DEVICE_NAME));
    }

    /** a view of the showing dialog */
    private static View dialogView(int id) {
        // Robolectric's latest dialog; a dialog that is not showing counts as none.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // findViewById returns null when the id is not in that dialog, which idleUntil callers
        // treat as "not yet".
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }
}

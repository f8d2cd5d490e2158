package net.caltano.eliminate.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.caltano.conf.ApiUrls;
import net.caltano.conf.user.UserContext;
import net.caltano.conf.user.UserInfo;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InviteTest extends AppTest {

    private UserInfo guest() {
        loginAsGuest();
        return UserContext.obtainInstance(app()).userInfo;
    }

    /** Posts a form to the server stand-in as another device would. */
    private static JSONObject post(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new user on another device; with a code, the user enters it. */
    private static JSONObject otherUser(String code) throws JSONException {
        JSONObject user = post(ApiUrls.SKIP_URL, "uuid=" + UUID.randomUUID()).getJSONObject("user");
        if (code != null) {
            post(ApiUrls.INVITE_CODE_URL, "uid=" + user.getString("uid") + "&invite_code=" + code);
        }
        return user;
    }

    /** Lays the views out, running the main thread until the condition holds. */
    private void show(BooleanSupplier condition) {
        waitFor(() -> {
            idleFor(20);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void friendsHelpShowsTiersAndFriendsAndWithdrawsACompleteTierOnce() throws Exception {
        UserInfo me = guest();
        String friend = otherUser(me.getCode()).getString("username");
        server.givePoints(me.getUid(), 0, 0.3f);
        open("gyhlzzx://action?target=invite");
        show(() -> top() instanceof FriendHelpFragment && texts(top().getView()).contains(friend));
        View view = top().getView();
        RecyclerView tiers = view.findViewById(R.id.ft);
        show(() -> tiers.getChildCount() > 1);
        assertTrue(texts(view).contains("4000"));
        assertTrue(texts(tiers.getChildAt(0)).containsAll(List.of("3000/3000", "提现")));
        assertTrue(texts(tiers.getChildAt(1)).containsAll(List.of("4000/10000", "去完成")));

        tiers.getChildAt(0).performClick();
        assertEquals("i1", waitForRequest("invite/withdraw/").get("item"));
        // The answer's invite points refresh every tier.
        show(() -> texts(tiers.getChildAt(0)).containsAll(List.of("1000/3000", "去完成")));
        assertTrue(texts(view).contains("1000"));
        assertEquals(1, server.requests().stream().filter(r -> r.path().equals("invite/withdraw")).count());

        tiers.getChildAt(1).performClick();
        show(() -> top() instanceof InviteFragment);
    }

    @Test
    public void posterShowsTheCodeAndTheQrCodeOfTheShareLinkAndSharesAreRecorded() throws Exception {
        UserInfo me = guest();
        open("gyhlzzx://action?target=share");
        show(() -> top() instanceof InviteFragment && top().getView().getWidth() > 0);
        View view = top().getView();
        assertTrue(texts(view).contains("我的邀请码： " + me.getCode()));
        String link = ApiUrls.buildShareUrl(me.getCode(), me.getUsername(), me.getProfilePic());
        Bitmap qr = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.ge)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        // WeChat's answer records the share and turns the agent path on.
        view.findViewById(R.id.f0).performClick();
        waitForRequest("invite/share/");
        assertTrue(UserContext.obtainInstance(app()).isShareAgentEnabled());

        view.findViewById(R.id.gi).performClick();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.endsWith("\n" + link));
        waitFor(() -> server.requests().stream().filter(r -> r.path().equals("invite/share")).count() == 2);

        view.findViewById(R.id.gh).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("扫码下载"));
    }

    @Test
    public void contributionDetailsShowCountsAndPages() throws Exception {
        UserInfo me = guest();
        for (int i = 0; i < 11; i++) {
            otherUser(me.getCode());
        }
        open("gyhlzzx://action?target=invite_income");
        show(() -> top() instanceof ContributionFragment && texts(top().getView()).contains("1/2"));
        View view = top().getView();
        assertTrue(texts(view).containsAll(List.of("11", "11000")));
        RecyclerView rows = view.findViewById(R.id.ft);
        show(() -> rows.getAdapter().getItemCount() == 10);
        assertTrue(!view.findViewById(R.id.gp).isEnabled() && view.findViewById(R.id.hk).isEnabled());

        view.findViewById(R.id.hk).performClick();
        show(() -> texts(view).contains("2/2") && rows.getAdapter().getItemCount() == 1);
        assertEquals("11", server.lastRequest("invite/history/").get("page"));
        assertTrue(view.findViewById(R.id.gp).isEnabled() && !view.findViewById(R.id.hk).isEnabled());
    }

    @Test
    public void inviteCodeLinkPostsTheCode() throws Exception {
        JSONObject inviter = otherUser(null);
        UserInfo me = guest();
        open("gyhlzzx://action?target=invite_code&code=" + inviter.getString("code"));
        assertEquals(inviter.getString("code"), waitForRequest("invite/code/").get("invite_code"));
        waitFor(() -> post(ApiUrls.INVITE_LIST_URL, "uid=" + inviter.optString("uid")).optJSONObject("data")
                .optJSONArray("invite_users").toString().contains(me.getUsername()));
    }
}

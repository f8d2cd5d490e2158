package net.caltano.eliminate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import net.caltano.conf.user.UserContext;
import net.caltano.eliminate.hud.GameFragment;
import net.caltano.hlzzx.R;
import net.caltano.test.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

public class LoginTest extends AppTest {

    /** A new user's first tap asks for consent; agreeing ticks the box. */
    private void agree() {
        launch();
        assertTrue(top() instanceof LoginFragment);
        top().getView().findViewById(R.id.gj).performClick();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(texts(consent.getWindow().getDecorView()).contains("同意"));
        consent.findViewById(net.caltano.base.R.id.yes).performClick();
        idle();
        assertTrue(UserContext.obtainInstance(app()).getBoolean("agree", false));
    }

    @Test
    public void aNewUserAgreesAndLogsInAsAGuest() {
        agree();
        top().getView().findViewById(R.id.gj).performClick();
        waitFor(() -> top() instanceof GameFragment);
        assertEquals("false", server.lastRequest("user/skip/").get("auto"));
        assertTrue(UserContext.obtainInstance(app()).hasUser());
    }

    @Test
    public void agreeingLogsInByItselfAfterTheAutoSkipDelay() {
        agree();
        idleFor(9000);
        assertEquals(null, server.lastRequest("user/skip/"));
        idleFor(1000);
        assertEquals("true", waitForRequest("user/skip/").get("auto"));
        waitFor(() -> top() instanceof GameFragment);
    }

    @Test
    public void theAutoLoginOfAScreenThatIsGoneDoesNotSwitchTheAccount() {
        agree();
        // the app starts again before the automatic login; the user signs in with WeChat there
        controller.pause().stop().destroy();
        launch();
        top().getView().findViewById(R.id.gl).performClick();
        top().getView().findViewById(R.id.f0).performClick();
        waitFor(() -> top() instanceof GameFragment);
        waitForAnswers();
        String uid = UserContext.obtainInstance(app()).getString("uid", null);
        idleFor(10000);
        waitForAnswers();
        assertEquals(null, server.lastRequest("user/skip/"));
        assertEquals(uid, UserContext.obtainInstance(app()).getString("uid", null));
    }

    @Test
    public void wechatSignsInAndQqIsBoundToTheUser() {
        agree();
        top().getView().findViewById(R.id.f0).performClick();
        waitFor(() -> top() instanceof GameFragment);
        assertEquals("wechat", server.lastRequest("user/sign_in/").get("type"));

        open("gyhlzzx://action?target=qq");
        GameServer.Request bind = waitForRequest("user/bind/");
        assertEquals("qq", bind.get("type"));
        assertTrue(bind.get("openid").length() > 0);
    }

    @Test
    public void bindPhoneTakesElevenDigitsAndTheSmsCode() {
        agree();
        top().getView().findViewById(R.id.gj).performClick();
        waitFor(() -> top() instanceof GameFragment);
        open("gyhlzzx://action?target=phone");
        assertTrue(top() instanceof BindPhoneFragment);
        EditText phone = top().getView().findViewById(R.id.g7);
        EditText code = top().getView().findViewById(R.id.g8);

        phone.setText("1380013800");
        top().getView().findViewById(R.id.g9).performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("13800138000");
        top().getView().findViewById(R.id.g9).performClick();
        waitForRequest("user/sms/");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("验证码已发送"));
        String sent = ShadowToast.getTextOfLatestToast();
        code.setText("12");
        top().getView().findViewById(R.id.fa).performClick();
        assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());

        code.setText(sent.substring(sent.length() - 4));
        top().getView().findViewById(R.id.fa).performClick();
        GameServer.Request bind = waitForRequest("user/bind/");
        assertEquals("phone", bind.get("type"));
        assertEquals("13800138000", bind.get("openid"));
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
